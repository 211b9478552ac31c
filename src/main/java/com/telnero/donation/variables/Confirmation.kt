package com.telnero.donation.variables

/** The outcome of a payment step: the page to open or the key for the payment sheet, and the message to show. */
data class Confirmation(
    val type: Int,
    val orderId: String,
    val paymentUrl: String,
    val paymentKey: String,
    val recurrenceId: String,
    val message: String
)
