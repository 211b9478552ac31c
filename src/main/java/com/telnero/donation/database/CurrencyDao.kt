/*
 * Finds a country's currencies together with the ones that have no country, in id order; with the
 * seed, "PK" gets pkr then usd.
 */
package com.telnero.donation.database

import androidx.room.Dao
import androidx.room.Query

@Dao
interface CurrencyDao {
    @Query("select * from currency where country = :country or country is null order by id")
    suspend fun findByCountry(country: String): List<Currency>
}
