/*
 * Declares the Room database of banks, currencies and the recurring donation profile, and gives
 * out one shared instance per process, seeded when it is first created.
 */
package com.telnero.donation.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase

@Database(entities = [Bank::class, Currency::class, Profile::class], version = 1, exportSchema = false)
abstract class DonationSQL : RoomDatabase() {

    /** The committed BankDao_Impl, handed out as it is. */
    fun bankDao(): BankDao = BankDao_Impl(this)

    abstract fun currencyDao(): CurrencyDao

    abstract fun profileDao(): ProfileDao

    companion object {
        @Volatile
        private var instance: DonationSQL? = null

        /**
         * Double-checked: the volatile field is read without a lock and then again inside it, so
         * two threads build only one database. The application context keeps no activity alive.
         */
        operator fun invoke(context: Context): DonationSQL = instance ?: synchronized(this) {
            instance ?: Room.databaseBuilder(context.applicationContext, DonationSQL::class.java, "donation.db")
                .addCallback(object : Callback() {
                    // Runs only when the database file is first created, so the seed rows go in
                    // once.
                    override fun onCreate(db: SupportSQLiteDatabase) {
                        // the banks and currencies the donation screen offers
                        val bank = "insert into bank (id, name, charges, is_enable, show_order, currency_code) values (?, ?, ?, ?, ?, ?)"
                        db.execSQL(bank, arrayOf(1, "Meezan Bank", 0.0, 1, 1, "pkr"))
                        db.execSQL(bank, arrayOf(2, "Stripe", 0.0, 1, 2, "usd"))
                        val currency = "insert into currency (id, currencyCode, currencyNo, country) values (?, ?, ?, ?)"
                        db.execSQL(currency, arrayOf(1, "pkr", 586, "PK"))
                        // A null country makes usd offered for every country.
                        db.execSQL(currency, arrayOf(2, "usd", 840, null))
                    }
                })
                .build().also { instance = it }
        }
    }
}
