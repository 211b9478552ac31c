/*
 * Transactions record bank_id 1 for card orders and 2 for Stripe payments.
 */
package com.telnero.donation.variables

/** The payment banks; the values are the ids of the bank table and the bank ids sent to the server. */
enum class PaymentType(val value: Int) {
    CARD(1),
    STRIPE(2)
}
