/*
 * Each value is shown verbatim. The payment tests wait for toasts equal to these values, such as
 * USER_ERROR for an existing donor and RECURRING_ROLLBACK for an undone cancel.
 */
package com.telnero.donation.variables

/** The messages a payment step ends with; they are shown to the donor. */
enum class ErrorType(val value: String) {
    SUCCESS_MESG("Success"),
    ERROR_IN_TRANSACTION("The transaction could not be registered"),
    ERROR_PAYMENT("Payment failed, please try again"),
    RECURRING_ROLLBACK("Recurring donation could not be completed and was rolled back"),
    SERVER_ERROR("Server error, please try again later"),
    INVALID_USER("Donor could not be registered"),
    USER_ERROR("A recurring donation already exists for this email and contact")
}
