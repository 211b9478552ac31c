/*
 * Cancelling sets a donor's type to MANUAL; a rolled-back cancel leaves it AUTO.
 */
package com.telnero.donation.variables

/** The server's recurring donation types: AUTO runs by itself, MANUAL is cancelled. */
enum class RecurrenceType(val value: String) {
    AUTO("AUTO"),
    MANUAL("MANUAL")
}
