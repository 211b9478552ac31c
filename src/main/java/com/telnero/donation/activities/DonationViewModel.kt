/*
 * Backs the donation screen. It reads the stored recurring donation and the currencies from Room,
 * and wraps each server and Stripe call in a suspend function that reports failure as an empty
 * string or null instead of throwing. Successful registrations store the donor's ids in shared
 * preferences, and later calls read them back, so the donor must be registered before subscribing.
 * End dates travel as d/M/yyyy text and expire once their day has passed.
 */
package com.telnero.donation.activities

import android.app.DatePickerDialog
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.google.gson.JsonObject
import com.telnero.donation.R
import com.telnero.donation.database.Currency
import com.telnero.donation.database.Profile
import com.telnero.donation.utilities.ApiRequest
import com.telnero.donation.utilities.REMINDER_DATE
import com.telnero.donation.utilities.donationPreferences
import com.telnero.donation.utilities.getStringPreference
import com.telnero.donation.utilities.setPreference
import com.telnero.donation.variables.MeezanOrderResponse
import com.telnero.donation.variables.PaymentMethode
import com.telnero.donation.variables.PaymentType
import com.telnero.donation.variables.ResponseReconciliation
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

/** The end dates' form, as the date picker writes them; a new one each time, as SimpleDateFormat is not thread-safe. */
private fun endDateFormat() = SimpleDateFormat("d/M/yyyy", Locale.US)

/** A stored recurring donation whose end date has passed. */
internal fun isExpired(profile: Profile): Boolean {
    // Any end date that can't be read counts as not expired: a null field, text not in d/M/yyyy
    // form, or a null parse result.
    val end = try {
        endDateFormat().parse(profile.recurrenceEndDate ?: return false)
    } catch (e: Exception) {
        return false
    } ?: return false
    // The comparison is against today's midnight, so an end date of today is still running and
    // only yesterday or earlier is expired.
    val today = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }
    return end.before(today.time)
}

class DonationViewModel(private val repository: DonationRepository) : ViewModel() {

    private val api: ApiRequest get() = ApiRequest.getApiRequest

    /** The stored recurring donation, null when there is none. */
    val donorProfile: LiveData<Profile?> = repository.donationSQL.profileDao().observeProfile()

    /** The payment rows: [0] the card gateway, [1] Stripe. */
    val methodeArray: ArrayList<PaymentMethode> =
        arrayListOf(PaymentMethode(PaymentType.CARD.value), PaymentMethode(PaymentType.STRIPE.value))

    /** The next donation reminder is due a week after the donation screen was last opened. */
    fun setReminderDate(context: Context) {
        // Seven days is 604,800,000 ms added to now; apply writes the preference in the
        // background.
        context.donationPreferences().edit()
            .putLong(REMINDER_DATE, System.currentTimeMillis() + TimeUnit.DAYS.toMillis(7)).apply()
    }

    fun isRecurringExpired(profile: Profile): Boolean = isExpired(profile)

    /** The last day of the month a year from now. */
    fun defaultDateForEndDate(): String {
        val calendar = Calendar.getInstance()
        // The day is set to 1 before the year is added and then raised to the month's real length,
        // so the result is always that month's last day, the 29th for a February in a leap year.
        calendar.set(Calendar.DATE, 1)
        calendar.add(Calendar.YEAR, 1)
        calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE))
        return endDateFormat().format(calendar.time)
    }

    fun onEndDatePickerDialog(context: Context, listener: DatePickerDialog.OnDateSetListener) {
        val today = Calendar.getInstance()
        val dialog = DatePickerDialog(
            context, R.style.SpinnerDatePickerDialogTheme, listener,
            today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE)
        )
        // Past days can't be picked; the dialog opens on today and takes Calendar's zero-based
        // month as it is.
        dialog.datePicker.minDate = today.timeInMillis
        dialog.show()
    }

    /**
     * Method number 1 gives "MQ1-" followed by the current epoch milliseconds, so ids differ
     * between calls at least a millisecond apart.
     */
    fun makeOrderIdForPayment(methodeNumber: Int): String = "MQ$methodeNumber-${System.currentTimeMillis()}"

    /**
     * The order id goes in as it is; ids from makeOrderIdForPayment hold only letters, digits and
     * a hyphen.
     */
    fun makeCallbackUrl(orderId: String, isRecurring: Boolean): String =
        "${ApiRequest.CHARITY}/api/finalize?order_id=$orderId&recurring=$isRecurring"

    suspend fun findAvailableCurrency(locale: String): List<Currency>? =
        repository.donationSQL.currencyDao().findByCountry(locale)

    private fun stripeKey(context: Context) = "Bearer " + context.getString(R.string.stripe_server_key_prod)

    /**
     * A missing member or a JSON null reads as "", the same value the Stripe calls below give on
     * failure, so callers can't tell the two apart.
     */
    private fun JsonObject.text(name: String): String = get(name)?.takeIf { !it.isJsonNull }?.asString ?: ""

    /**
     * The new Stripe customer's id, or "" when the call or its parsing fails.
     */
    suspend fun findCustomerTokenFromStripe(context: Context, email: String): String = try {
        api.createStripeCustomer(stripeKey(context), email).text("id")
    } catch (e: Exception) {
        ""
    }

    /**
     * Passes the app's version string resource along with the customer id, and gives the key's
     * secret or "".
     */
    suspend fun findEphemeralKeyFromStripe(context: Context, customerId: String): String = try {
        api.createStripeEphemeralKey(stripeKey(context), context.getString(R.string.version), customerId).text("secret")
    } catch (e: Exception) {
        ""
    }

    /**
     * The payment intent's client_secret, or "" on failure; the amount is passed on as given.
     */
    suspend fun findPaymentIntentFromStripe(context: Context, customerId: String, amount: Int, currency: String): String = try {
        api.createStripePaymentIntent(stripeKey(context), customerId, amount, currency, true).text("client_secret")
    } catch (e: Exception) {
        ""
    }

    /**
     * Any Exception from the call becomes null, so every wrapper below reports failure as a null
     * result.
     */
    private suspend fun <T> orNull(call: suspend () -> T): T? = try {
        call()
    } catch (e: Exception) {
        null
    }

    suspend fun requestCreateSubscriptionForStripe(
        context: Context, customerId: String, orderId: String, amount: Int, frequency: String, endDate: String
    ): ResponseReconciliation? = orNull {
        // Reads gmail_id and user_contact from preferences, so createUserForRecurringDonor must
        // have stored the contact first.
        api.createStripeSubscription(
            customerId, orderId, amount, frequency, endDate,
            context.getStringPreference("gmail_id"), context.getStringPreference("user_contact")
        )
    }

    /** Registers a donor without details; its id is kept as user_id for the next donations. */
    suspend fun createUserForDefaultDonor(context: Context): ResponseReconciliation? = orNull {
        // The id is stored whenever data comes back, whatever the status.
        api.createDefaultDonor().also { response ->
            response.data?.let { context.setPreference("user_id", it.id) }
        }
    }

    /** Registers a recurring donor; a new one's id and contact are kept as user_id and user_contact. */
    suspend fun createUserForRecurringDonor(
        context: Context, name: String, email: String, contact: String, recurrenceId: String?,
        frequency: String?, type: String, endDate: String
    ): ResponseReconciliation? = orNull {
        api.createRecurringDonor(name, email, contact, recurrenceId, frequency, type, endDate).also { response ->
            val donor = response.data
            // Only a 200 with data saves the ids; any other answer leaves the preferences as they
            // were.
            if (response.status == 200 && donor != null) {
                context.setPreference("user_id", donor.id)
                context.setPreference("user_contact", contact)
            }
        }
    }

    suspend fun requestApiForLoginProfile(context: Context, email: String, contact: String) =
        orNull { api.loginDonor(email, contact) }?.data

    suspend fun createTransactionForDonor(
        context: Context, orderId: String, amount: Int, currencyId: Int, country: String, bankId: Int,
        posterId: Int, recurrenceId: String?, paymentReference: String, status: String?
    ): ResponseReconciliation? = orNull {
        api.createTransaction(orderId, amount, currencyId, country, bankId, posterId, recurrenceId, paymentReference, status)
    }

    suspend fun sendDonationByCardApi(
        orderId: String, amount: Int, currencyId: Int, isRecurring: Boolean, endDate: String?, frequency: String?
    ): MeezanOrderResponse? = orNull {
        // The callback URL repeats the same order id, so the callback names this order and whether
        // it recurs.
        api.registerCardOrder(orderId, amount, currencyId, makeCallbackUrl(orderId, isRecurring), isRecurring, frequency, endDate)
    }

    suspend fun requestForDeleteRecurringPaymentFromMeezan(recurrenceId: String): MeezanOrderResponse? =
        orNull { api.deleteCardRecurrence(recurrenceId) }

    suspend fun requestForDeleteRecurringPaymentFromServer(context: Context, profile: Profile): ResponseReconciliation? =
        orNull { api.cancelRecurring(profile.id, profile.recurrenceId, profile.contact) }

    /**
     * Deletes by the profile's id and returns 1 when that row existed, else 0.
     */
    suspend fun deleteDonorProfile(profile: Profile): Int = repository.donationSQL.profileDao().delete(profile)

    /** Cancels the Stripe subscription at the server; on success the stored donation is cleared: 0 when nothing was. */
    suspend fun requestDeleteSubscriptionForStripe(context: Context, profile: Profile): Int {
        // A failed call gives null, whose status isn't 200, so nothing is cleared and the result
        // is 0.
        val response = orNull { api.cancelStripeSubscription(profile.id, profile.contact) }
        if (response?.status != 200) return 0
        // The preferences are cleared before the row is deleted, so they are cleared even when no
        // row matches the id.
        context.setPreference("recurrence_id", "")
        context.setPreference("user_contact", "")
        context.setPreference("user_id", 0)
        return deleteDonorProfile(profile)
    }
}
