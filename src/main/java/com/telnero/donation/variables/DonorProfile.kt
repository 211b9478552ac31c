package com.telnero.donation.variables

/** A donor as the charity's server returns it. */
data class DonorProfile(
    val id: Int,
    val name: String?,
    val email: String?,
    val contact: String?,
    val showCard: String?,
    val recurrenceId: String?,
    val type: String?,
    val bankId: Int,
    val recurrenceEndDate: String?,
    val frequency: String?
)
