package com.telnero.donation.variables

/** The card gateway's answer to an order: errorCode 0 is ok, formUrl is the card page to open. */
data class MeezanOrderResponse(
    val errorCode: Int,
    val orderId: String?,
    val formUrl: String?,
    val recurrenceId: String?
)
