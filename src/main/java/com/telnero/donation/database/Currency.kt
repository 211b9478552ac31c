package com.telnero.donation.database

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A donation currency: currencyNo is its ISO 4217 number; country null means every country. */
@Entity(tableName = "currency")
class Currency(
    @PrimaryKey val id: Int,
    val currencyCode: String?,
    val currencyNo: Int,
    val country: String?
)
