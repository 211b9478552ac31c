package com.telnero.donation.variables

/** A payment row of the donation screen; methodeNumber is a PaymentType value. */
class PaymentMethode(val methodeNumber: Int)
