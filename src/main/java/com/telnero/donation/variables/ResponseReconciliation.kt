package com.telnero.donation.variables

/** The charity server's answer: status 200 is ok, 1 means the donor already exists. */
data class ResponseReconciliation(val status: Int, val data: DonorProfile?)
