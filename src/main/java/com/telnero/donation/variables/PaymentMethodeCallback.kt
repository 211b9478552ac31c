/*
 * Implementers react when the donor switches to the payment row at position.
 */
package com.telnero.donation.variables

interface PaymentMethodeCallback {
    fun onPaymentMethodeChange(position: Int)
}
