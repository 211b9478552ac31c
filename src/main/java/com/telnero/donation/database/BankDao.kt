/*
 * Reads bank rows, either all of them or one by its id.
 */
package com.telnero.donation.database

/** Implemented by BankDao_Impl, which DonationSQL hands out. */
interface BankDao {
    suspend fun getAllBanks(): List<Bank>

    suspend fun getBankById(id: Int): Bank?
}
