/*
 * Loads, stores and refreshes the donor's recurring donation. It chooses between a profile passed
 * in, the row on the device, and the server's answer to a login with the saved gmail_id and
 * user_contact. Each public function returns a suspend lambda that does its work only when
 * invoked. Server profiles are saved into the profile row by id, and recurrence_id in preferences
 * follows whatever is kept.
 */
package com.telnero.donation.activities

import android.content.Context
import com.telnero.donation.database.DonationSQL
import com.telnero.donation.database.Profile
import com.telnero.donation.utilities.ApiRequest
import com.telnero.donation.utilities.getStringPreference
import com.telnero.donation.utilities.setPreference
import com.telnero.donation.variables.DonorProfile

private fun DonorProfile.toProfile() =
    Profile(id, name, email, contact, showCard, recurrenceId, type, bankId, recurrenceEndDate, frequency)

/** The server's profile of the signed-in donor (gmail_id with user_contact), or null. */
private suspend fun loginStoredDonor(context: Context): DonorProfile? {
    val email = context.getStringPreference("gmail_id")
    val contact = context.getStringPreference("user_contact")
    // If either preference is empty, no login call is made at all.
    if (email.isEmpty() || contact.isEmpty()) return null
    return try {
        ApiRequest.getApiRequest.loginDonor(email, contact).data
    } catch (e: Exception) {
        null
    }
}

/**
 * The recurring donation to show: the given server profile, else the one stored on the device,
 * else the server's profile of the signed-in donor. A profile from the server is stored.
 */
fun loadRecurringDonorProfile(profile: DonorProfile?, context: Context): suspend () -> Profile? = {
    val dao = DonationSQL(context).profileDao()
    val stored = dao.getProfile()
    val donor = profile ?: if (stored == null) loginStoredDonor(context) else null
    if (donor != null && !donor.showCard.isNullOrEmpty()) {
        // Reached only when showCard is set; otherwise the stored row, possibly null, wins, even
        // over a profile passed in.
        donor.toProfile().also { dao.save(it) }
    } else {
        stored
    }
}

/** Keeps a running recurring donation stored, with its recurrence_id. */
fun revalidateRecurringDonor(context: Context, profile: Profile): suspend () -> Unit = {
    DonationSQL(context).profileDao().save(profile)
    context.setPreference("recurrence_id", profile.recurrenceId)
}

/** Asks the server again for the stored recurring donation: a running one is kept, any other is cleared. */
fun refreshRecurringSubscription(context: Context): suspend () -> Unit = {
    val dao = DonationSQL(context).profileDao()
    val donor = loginStoredDonor(context)?.toProfile()
    if (donor != null && !donor.recurrenceId.isNullOrEmpty() && !isExpired(donor)) {
        dao.save(donor)
        context.setPreference("recurrence_id", donor.recurrenceId)
    } else {
        // With no login details, no recurrence id, or an end date that has passed, the stored row
        // is deleted, whatever id it has.
        dao.getProfile()?.let { dao.delete(it) }
        context.setPreference("recurrence_id", "")
    }
}
