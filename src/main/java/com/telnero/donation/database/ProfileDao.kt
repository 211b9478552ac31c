/*
 * Reads, saves and deletes the single donation profile row; saving an existing id replaces the
 * whole row.
 */
package com.telnero.donation.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface ProfileDao {
    @Query("select * from profile limit 1")
    fun observeProfile(): LiveData<Profile?>

    /**
     * Null when the table is empty.
     */
    @Query("select * from profile limit 1")
    suspend fun getProfile(): Profile?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun save(profile: Profile)

    @Delete
    suspend fun delete(profile: Profile): Int
}
