/*
 * Helpers over the private donation_pref preferences file, connectivity and toasts. Missing keys
 * read as an empty string or 0. Writes use apply, so they reach disk asynchronously while later
 * reads in the process already see them.
 */
package com.telnero.donation.utilities

import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.widget.Toast
import java.util.Locale

internal fun Context.donationPreferences(): SharedPreferences =
    getSharedPreferences("donation_pref", Context.MODE_PRIVATE)

/** The device's country code, such as "PK". */
fun findCountryLocale(): String = Locale.getDefault().country

fun Context.getStringPreference(key: String): String = donationPreferences().getString(key, "") ?: ""

fun Context.getIntPreference(key: String): Int = donationPreferences().getInt(key, 0)

/**
 * A null value is stored as an empty string, so a later read cannot tell it from a cleared key.
 */
fun Context.setPreference(key: String, value: String?) {
    donationPreferences().edit().putString(key, value ?: "").apply()
}

fun Context.setPreference(key: String, value: Int) {
    donationPreferences().edit().putInt(key, value).apply()
}

@Suppress("DEPRECATION")
fun isOnline(context: Context): Boolean {
    val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // When there is no active network, this reads as offline.
    return manager.activeNetworkInfo?.isConnected == true
}

fun Context.toast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}
