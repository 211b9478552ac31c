/*
 * A payment provider row with its charges, an enable flag and a display order; DonationSQL seeds
 * two of them.
 */
package com.telnero.donation.database

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "bank")
class Bank(
    @PrimaryKey val id: Int,
    val name: String?,
    val charges: Double?,
    val is_enable: Int?,
    val show_order: Int?,
    val currency_code: String?,
    val created_date: String?,
    val modified_date: String?
)
