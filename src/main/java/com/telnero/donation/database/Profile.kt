package com.telnero.donation.database

import androidx.room.Entity
import androidx.room.PrimaryKey

/** The donor's recurring donation, as stored on this device. */
@Entity(tableName = "profile")
class Profile(
    @PrimaryKey val id: Int,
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
