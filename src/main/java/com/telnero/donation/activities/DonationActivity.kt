/*
 * Runs a donation screen where the user picks a currency and either a one-time, weekly or monthly
 * gift, then pays through Stripe's PaymentSheet or through a card flow (named Meezan in the code)
 * that ends on a web page shown by RedirectActivity. A tap on a payment row goes to
 * onPaymentMethodeChange, then validateStripeProcess or validateMeezanProcess, which run suspend
 * request functions on an IO coroutine and handle their Confirmation back on the main thread
 * through CoroutineTask.ioThenMain. The fields currencyBean, orderId, customerId, customerConfig
 * and profile carry state between these steps, as do the preferences gmail_id, gmail_name,
 * user_id, user_contact and recurrence_id. orderId must be set by a payment-row tap before any
 * payment function reads it, and customerConfig must be set by stripePaymentRequests before the
 * sheet is presented. A donor profile LiveData from the view model decides whether the
 * recurring-donation details or the sign-up controls are shown.
 */
package com.telnero.donation.activities

import android.app.Activity
import android.app.DatePickerDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.DatePicker
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.PopupMenu
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import com.telnero.donation.R
import com.telnero.donation.RedirectActivity
import com.telnero.donation.adapters.SpinnerCurrencyAdapter
import com.telnero.donation.database.Currency
import com.telnero.donation.database.DonationSQL
import com.telnero.donation.database.Profile
import com.telnero.donation.databinding.ActivityDonationBinding
import com.telnero.donation.reusables.PopupThanks
import com.telnero.donation.reusables.ProgressDialogPopup
import com.telnero.donation.utilities.ApiRequest
import com.telnero.donation.utilities.CoroutineTask
import com.telnero.donation.utilities.ResourceManager
import com.telnero.donation.utilities.TypeFaceUtils
import com.telnero.donation.utilities.findCountryLocale
import com.telnero.donation.utilities.getIntPreference
import com.telnero.donation.utilities.getStringPreference
import com.telnero.donation.utilities.isOnline
import com.telnero.donation.utilities.setPreference
import com.telnero.donation.utilities.toast
import com.telnero.donation.variables.Confirmation
import com.telnero.donation.variables.DonorProfile
import com.telnero.donation.variables.ErrorType
import com.telnero.donation.variables.MeezanOrderResponse
import com.telnero.donation.variables.PaymentMethode
import com.telnero.donation.variables.PaymentMethodeCallback
import com.telnero.donation.variables.PaymentType
import com.telnero.donation.variables.RecurrenceCronFrequency
import com.telnero.donation.variables.RecurrenceType
import com.telnero.donation.variables.ResponseReconciliation
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.stripe.android.PaymentConfiguration
import com.stripe.android.paymentsheet.PaymentSheet
import com.stripe.android.paymentsheet.PaymentSheetResult
import java.util.Calendar

/**
 * Implements PaymentMethodeCallback through onPaymentMethodeChange, which the two payment rows
 * also call directly, and OnDateSetListener so that the end-date picker opened with this activity
 * as its listener reports back to onDateSet.
 */
class DonationActivity : AppCompatActivity(),PaymentMethodeCallback,DatePickerDialog.OnDateSetListener {

    /**
     * Matched in onActivityResult so that only the Google sign-in result is handled there.
     */
    private val REQUEST_CODE_GOOGLE = 1
    /**
     * Stays null until requestSignIn first runs, so the signOut call in requestSignInOrOut does
     * nothing before a sign-in has been started on this screen.
     */
    private var client: GoogleSignInClient? = null
    private lateinit var binding: ActivityDonationBinding
    /**
     * Created in onCreate through DonationFactory, because the view model takes a repository built
     * over DonationSQL.
     */
    internal lateinit var viewModel: DonationViewModel
    /**
     * Set only by the currency spinner, so it is null until the first selection; each amount
     * calculation then falls back to "usd", except onPaymentWithRecurringByCard, which falls back
     * to "pkr".
     */
    private var currencyBean: Currency? = null
    /**
     * Assigned only in onPaymentMethodeChange; every payment path and redirect reads it
     * afterwards, so reaching them before a payment-row tap would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var orderId: String
    /**
     * Same list that backs the spinner adapter, so a spinner position indexes it directly.
     */
    private var currencies: List<Currency>? = null


    /**
     * Built in onCreate; every sheet outcome arrives in onPaymentSheetResult.
     */
    private lateinit var paymentSheet: PaymentSheet
    /**
     * Assigned only when stripePaymentRequests gets both a customer id and an ephemeral key;
     * otherwise it keeps an earlier value or stays unset, and reading it unset inside
     * presentPaymentSheet ends in that method's catch as a payment-error toast.
     */
    private lateinit var customerConfig: PaymentSheet.CustomerConfiguration
    /**
     * Stripe customer from the latest stripePaymentRequests, reused after the sheet completes to
     * record the transaction or create the subscription.
     */
    private var customerId: String = ""


    /**
     * Last non-null profile delivered by the observer; deleteRecurring reads it and returns 0 when
     * it is null.
     */
    internal  var profile: Profile? = null


    /**
     * Created in onStart, so onResume and onPause can use it but onCreate must not.
     */
    private lateinit var progressDialog: ProgressDialogPopup


    /**
     * Registered in onResume and unregistered in onPause; when a connectivity broadcast finds the
     * device offline, it hides the progress dialog and shows a popup whose Close button finishes
     * the activity.
     */
    private val internetConnectivity: BroadcastReceiver = object: BroadcastReceiver(){
        override fun onReceive(context: Context, intent: Intent) {
            when(intent.action){
                ConnectivityManager.CONNECTIVITY_ACTION ->{
                    if (!isOnline(this@DonationActivity)){
                        progressDialog.hide()
                        noInternetPopup()
                    }
                }
            }
        }
    }

    /**
     * Runs on every start: it may begin sign-in, sets the Stripe publishable key, makes a new
     * progress dialog, fills in the stored email and sets the locale to "en".
     */
    override fun onStart() {
        super.onStart()
        checkSignOrNot()
        // The key must be configured before presentPaymentSheet opens the sheet; it is set again
        // on each start.
        PaymentConfiguration.init(
            applicationContext,
            getString(R.string.stripe_published_key_prod)
        )
        // A new dialog replaces the previous one on every start, so show and hide calls always act
        // on the latest instance.
        progressDialog = ProgressDialogPopup(this)
        val gmail = this.getStringPreference("gmail_id")
        // With no stored email, the field keeps whatever text the layout or an earlier sign-out
        // left in it.
        if (gmail.isNotEmpty()){
            binding.contentDonation.etEmail.setText(gmail)
        }
        ResourceManager.setLocale(this,"en")
    }

    /**
     * Wires the view model, the binding and the PaymentSheet, installs the listeners and observes
     * the donor profile.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        val donationSQL = DonationSQL(applicationContext)
        val donationRepository = DonationRepository(donationSQL)
        val donationFactory = DonationFactory(donationRepository)
        viewModel = ViewModelProvider(this,donationFactory)[DonationViewModel::class.java]


        binding = DataBindingUtil.setContentView<ActivityDonationBinding>(
            this,
            R.layout.activity_donation
        )
        // Created while the activity is being created, with results routed to
        // onPaymentSheetResult.
        paymentSheet = PaymentSheet(this, this::onPaymentSheetResult)

        binding.imgBack.setOnClickListener {
            finishActivity()
        }
        onCurrencyDropDownListener()
        onSubscription()
        makeMoreMenu()
        viewModel.setReminderDate(this)
        // A non-null profile shows the recurrence card and end date, hides the recurrence sign-up
        // block, clears the contact field and selects the one-time option; null hides the info
        // block and lays out the payment rows for the current currency.
        viewModel.donorProfile.observe(this) { userProfile ->
            if (userProfile  != null) {
                this.profile = userProfile
                // Card profiles show showCard as stored; any other bank gets a masked prefix, so a
                // showCard of "4242" becomes "**** **** **** 4242".
                binding.contentDonation.tvRecurrenceGmail.text = if(userProfile.bankId  == PaymentType.CARD.value) userProfile.showCard else "**** **** **** ${userProfile.showCard}"
                binding.contentDonation.tvRecurrenceExpiry.text = userProfile.recurrenceEndDate
                binding.contentDonation.lvRecurrence.visibility = View.GONE
                binding.contentDonation.lvRecurrenceInfo.visibility = View.VISIBLE
                binding.contentDonation.etContact.setText("")
                binding.contentDonation.rbOnce.isChecked = true

                val recurrenceId: String = getStringPreference("recurrence_id")
                //refresh the recurring data when it is expired or no recurrence id is stored
               
                if (viewModel.isRecurringExpired(userProfile) || recurrenceId.isNullOrEmpty()){
                    CoroutineTask.io(refreshRecurringSubscription(this))
                }
                
            } else {
                binding.contentDonation.lvRecurrenceInfo.visibility = View.GONE
                // Before any currency is chosen this passes "usd", which shows only the Stripe
                // row.
                val currencyName: String = currencyBean?.currencyCode ?: "usd"
                setUpUIForPaymentType(currencyName)
            }
        }

    }

    /**
     * Every resume reloads the donor profile with no preset profile, which may clear the stored
     * recurrence id, then listens for connectivity changes.
     */
    override fun onResume() {
        super.onResume()
        validateRecurringDonorProfile(null)
        registerReceiver(internetConnectivity, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    /**
     * The unregister pairs with the register in onResume; unregistering a receiver that is not
     * registered throws IllegalArgumentException.
     */
    override fun onPause() {
        super.onPause()
        progressDialog.dismiss()
        progressDialog.hide()
        unregisterReceiver(internetConnectivity)
    }


    /**
     * Sets the radio fonts, hooks up the payment rows, the end-date picker, the delete-recurring
     * row and the email field, and fills in the default end date.
     */
    private fun onSubscription() {
        binding.contentDonation.rbOnce.typeface =
            TypeFaceUtils.get(this, "Poppins-Medium_1.ttf")
        binding.contentDonation.rbWeekly.typeface =
            TypeFaceUtils.get(this, "Poppins-Medium_1.ttf")
        binding.contentDonation.rbMonthly.typeface =
            TypeFaceUtils.get(this, "Poppins-Medium_1.ttf")

        // 0 and 1 are indexes into viewModel.methodeArray, not payment type values; the type comes
        // from the methodeNumber of that element.
        binding.contentDonation.lvMeezan.setOnClickListener {
            onPaymentMethodeChange(0)
        }
        binding.contentDonation.lvStripe.setOnClickListener {
            onPaymentMethodeChange(1)
        }

        binding.contentDonation.etExpiry.setText(viewModel.defaultDateForEndDate())
        binding.contentDonation.lvExpiry.setOnClickListener {
            // The picker calls back onDateSet because this activity is passed as its listener.
            viewModel.onEndDatePickerDialog(this,this)
        }
        binding.contentDonation.lvDeleteRecurring.setOnClickListener {
            deleteRecurringPopup()
        }

        // Tapping the email field starts sign-in, or switches account when an email is already
        // stored.
        binding.contentDonation.lvEmail.setOnClickListener {
            if (isOnline(this)){
                requestSignInOrOut()
            } else {
                this.toast("No Internet")
            }
        }


    }
    /**
     * Looks up the country locale and its currencies on IO, then fills the spinner on the main
     * thread.
     */
    private fun onCurrencyDropDownListener() {
        //get default locale specific currency list
        CoroutineTask.ioThenMain({
            val locale = findCountryLocale()
            viewModel.findAvailableCurrency(locale)
        }, { list ->
            if (list != null && list.isNotEmpty()){
                currencies = list
                binding.contentDonation.spinCurrency.adapter = SpinnerCurrencyAdapter(this,list)
            }
        })

        //method for change currency by spinner item listener
        binding.contentDonation.spinCurrency.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View?,
                position: Int,
                id: Long
            ) {
                // The list check guards the !! reads, and position is valid because the adapter
                // was built from this same list.
                if (currencies != null && currencies!!.isNotEmpty()){
                    currencyBean = currencies!![position]
                    if (currencyBean != null){
                        //method/function for set up all ui and needed data while currency change
                        val currencyName: String = currencyBean?.currencyCode ?: "usd"
                        // The currency code decides which payment row is visible; see
                        // setUpUIForPaymentType.
                        setUpUIForPaymentType(currencyName)
                        //amount is '300' for pkr and '1' for any other currency
                        binding.contentDonation.tvAmount.text = if(currencyBean?.currencyCode == "pkr") "300" else "1"
                    }
                }
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

    }

    /**
     * Loads the donor profile on IO, using the given profile if any; an AUTO-type profile with
     * card, recurrence id and type set is revalidated on IO, and any other outcome clears the
     * stored recurrence_id.
     */
    private fun validateRecurringDonorProfile(profile: DonorProfile?) {
        // When offline, only a toast is shown; the progress dialog is never opened on that path.
        if (isOnline(this)){
            try {
                progressDialog.show()

                CoroutineTask.ioThenMain(loadRecurringDonorProfile(profile,this),{ userProfile ->
                    progressDialog.hide()
                    if (userProfile != null ) {
                        // All three fields must be present; if any is missing, the code falls
                        // through to clearing the stored recurrence id.
                        if (!userProfile.showCard.isNullOrEmpty() && !userProfile.recurrenceId.isNullOrEmpty() && !userProfile.type.isNullOrEmpty()){
                            if(userProfile.type == RecurrenceType.AUTO.value){
                                CoroutineTask.io(revalidateRecurringDonor(this,userProfile))
                                // Returning here keeps the stored recurrence id; only the
                                // fall-through path below clears it.
                                return@ioThenMain
                            }
                        }
                    }
                    // Clearing the id makes setUpUIForPaymentType show the recurrence and note
                    // blocks again; nothing is written when it is already empty.
                    val recurrenceId: String = getStringPreference("recurrence_id")
                    if (recurrenceId.isNotEmpty()){
                        this.setPreference("recurrence_id","")
                    }
                })
            } catch (e: Exception){
                progressDialog.hide()
            }
        } else {
            this.toast("No Internet")
        }
    }

    /**
     * Looks up the tapped method, makes a fresh order id for it, then requires one of the three
     * frequency options before sending Stripe methods to validateStripeProcess and every other
     * method to validateMeezanProcess.
     */
    override fun onPaymentMethodeChange(position: Int) {
        val methode: PaymentMethode = viewModel.methodeArray[position]
        // A new id is made on every tap, so a retried payment never reuses the order id of an
        // earlier attempt.
        orderId = viewModel.makeOrderIdForPayment(methode.methodeNumber)
        // With three options, this is false only when none of them is checked.
        val isCheckedSubscription: Boolean =
            binding.contentDonation.rbWeekly.isChecked
                    || binding.contentDonation.rbMonthly.isChecked || binding.contentDonation.rbOnce.isChecked
        if (isCheckedSubscription) {
            if (methode.methodeNumber == PaymentType.STRIPE.value) {
                if (isOnline(this)) {
                    validateStripeProcess()
                } else {
                    this.toast("No Internet")
                }
            }
            else {
                if (isOnline(this)) {
                    validateMeezanProcess()
                } else {
                    this.toast("No Internet")
                }
            }
        } else {
            val error = "Please select any one options."
            this.toast(error)
            binding.contentDonation.tvSubs.error = error
        }

    }

    /**
     * Weekly and monthly need a stored Google email and a trimmed contact of 11 to 16 characters,
     * so a 10-character number is rejected; a one-time gift skips both checks and uses the guest
     * path.
     */
    private fun validateStripeProcess() {
        val isCheckedSubscription =
            binding.contentDonation.rbWeekly.isChecked || binding.contentDonation.rbMonthly.isChecked
        if (isCheckedSubscription) {
            val gmail = this.getStringPreference("gmail_id")
            val phone = binding.contentDonation.etContact.text.toString().trim()
            if (gmail.isNotEmpty()) {
                if (phone.length in 11..16) {
                    progressDialog.show()
                    CoroutineTask.ioThenMain({
                        stripePaymentRequests(true)
                    }, { confirmation ->
                        progressDialog.hide()
                        // Only the success message means paymentKey holds the client secret to
                        // present; any other message is shown as a toast.
                        if(confirmation!!.message == ErrorType.SUCCESS_MESG.value){
                            presentPaymentSheet(confirmation.paymentKey)
                        } else {
                            this.toast(confirmation.message)
                        }
                    })

                } else {
                    val error = "Please enter your correctly contact"
                    binding.contentDonation.etContact.error = error
                    this.toast(error)
                }
            } else {
                val error = "Please select your email"
                binding.contentDonation.etEmail.error = error
                this.toast(error)

            }

        } else {
            progressDialog.show()
            CoroutineTask.ioThenMain({
                stripePaymentRequests(false)
            }, { confirmation ->
                progressDialog.hide()
                if(confirmation!!.message == ErrorType.SUCCESS_MESG.value){
                    presentPaymentSheet(confirmation.paymentKey)
                } else {
                    this.toast(confirmation.message)
                }
            })

        }

    }

    /**
     * Builds a Stripe customer, an ephemeral key and a payment intent one after another, then
     * either returns the intent secret for a one-time gift or registers the recurring donor first.
     */
    private suspend fun stripePaymentRequests(isSubscription: Boolean): Confirmation {
        // Sets the shared ApiRequest base address before the three view-model requests below are
        // made.
        ApiRequest.BASE_URL = "https://api.stripe.com/"
        val currency: String = currencyBean?.currencyCode ?: "usd"
        // Amounts are in minor units: 100 is 1.00 in the chosen currency, and "pkr" uses 30000,
        // which is 300.00.
        var amount = 100
        if (currency == "pkr"){
            amount = 30000
        }
        // A one-time gift uses a fixed guest address, so it needs no sign-in; a subscription uses
        // the signed-in Google email.
        val email: String = if (isSubscription) this.getStringPreference("gmail_id") else "donor_guest@donor.example"

        // Stored in the field because onPaymentSheetResult needs it after the sheet closes.
        customerId = viewModel.findCustomerTokenFromStripe(this,email)
        val ephemeralKey: String = viewModel.findEphemeralKeyFromStripe(this,customerId)
        val paymentIntentToken: String = viewModel.findPaymentIntentFromStripe(this,customerId,amount,currency)

        if (customerId.isNotEmpty() && ephemeralKey.isNotEmpty()){
            customerConfig =
                PaymentSheet.CustomerConfiguration(customerId, ephemeralKey)
        }

        // The subscription path creates the donor and its transaction before the sheet is shown;
        // the one-time path records the transaction only after the sheet completes.
        return if(isSubscription){
            //recurring process with stripe
            onPaymentWithRecurringByStripe(customerId,ephemeralKey,paymentIntentToken)
        } else {
            //only payment process with stripe
            Confirmation(PaymentType.STRIPE.value, orderId,"",paymentIntentToken,"",ErrorType.SUCCESS_MESG.value)
        }


    }

    /**
     * An empty secret, or any exception while presenting (including an unset customerConfig), ends
     * in the same payment-error toast.
     */
    private fun presentPaymentSheet(paymentIntentClientSecret: String) {
        try {
            if (paymentIntentClientSecret.isNotEmpty()){
                val configuration = PaymentSheet.Configuration(
                    merchantDisplayName = "Prayer Times - Example",
                    customer = customerConfig

                )
                paymentSheet.presentWithPaymentIntent(paymentIntentClientSecret, configuration)
            } else {
                this.toast(ErrorType.ERROR_PAYMENT.value)
            }


        }catch (e: Exception){

            this.toast(ErrorType.ERROR_PAYMENT.value)
        }

    }

    /**
     * Canceled and Failed only show a toast. Completed branches on the radio state at that moment:
     * one-time records the transaction and thanks the donor, while weekly or monthly creates the
     * Stripe subscription and revalidates the returned profile.
     */
    private fun onPaymentSheetResult(paymentSheetResult: PaymentSheetResult) {
        if(paymentSheetResult is PaymentSheetResult.Canceled){
            this.toast("Transaction Canceled!")
        }

        if(paymentSheetResult is PaymentSheetResult.Failed){
            this.toast(ErrorType.ERROR_PAYMENT.value)
        }

        if(paymentSheetResult is PaymentSheetResult.Completed){
            //here we need to create donor record into our database
            if(binding.contentDonation.rbOnce.isChecked){
                progressDialog.show()
                CoroutineTask.ioThenMain({
                    onPaymentByStripeCompleted()
                }, { message ->
                   if(message == ErrorType.SUCCESS_MESG.value){
                       PopupThanks(this).show()
                   } else {
                       this.toast("Transaction Error")
                   }
                    progressDialog.hide()
                })

            } else if(binding.contentDonation.rbWeekly.isChecked || binding.contentDonation.rbMonthly.isChecked){
                //here we need to create a stripe subscription and
                // re-validate the returned donor profile
                progressDialog.show()
                // Same amount rule as stripePaymentRequests: 30000 for "pkr", otherwise 100.
                val currency: String = currencyBean?.currencyCode ?: "usd"
                var amount = 100
                if (currency == "pkr"){
                    amount = 30000
                }

                // Only weekly or monthly reach this branch, so this is one of the two cron
                // frequency values, never "".
                val options: String = findRecurringFrequency()
                val expiryDate: String = binding.contentDonation.etExpiry.text.toString()

                CoroutineTask.ioThenMain({
                    viewModel.requestCreateSubscriptionForStripe(this,customerId,orderId,amount,options,expiryDate)
                }, { response ->

                    progressDialog.hide()
                    val profile: DonorProfile? = response?.data
                    if(profile != null){
                        // Revalidating with the returned profile lets
                        // validateRecurringDonorProfile keep or clear the stored recurrence id
                        // according to that profile.
                        validateRecurringDonorProfile(profile)
                    } else {
                        this.toast(ErrorType.RECURRING_ROLLBACK.value)
                    }
                })

            }


        }
    }

    /**
     * Records a completed one-time Stripe payment against the stored user, or against a new
     * default donor when none is stored, and returns an ErrorType message string.
     */
    private suspend fun onPaymentByStripeCompleted(): String{
        val currencyName: String = currencyBean?.currencyCode ?: "usd"

        var amount = 100
        if (currencyName == "pkr"){
            amount = 30000
        }
        // With no currency chosen, currency number 0 is sent.
        val currencyId: Int = currencyBean?.currencyNo ?: 0

        val bankId: Int = PaymentType.STRIPE.value

        val userPref: Int = this.getIntPreference("user_id")
        // 0 means no user is stored; a new default donor is created, and if it has no id the
        // result is INVALID_USER.
        val posterId: Int? = if (userPref != 0) userPref
        else {
            val response = viewModel.createUserForDefaultDonor(this)
            response?.data?.id
        }

        if (posterId != null){
            val country: String = findCountryLocale()
                val response: ResponseReconciliation? = viewModel.createTransactionForDonor(this,orderId,amount,currencyId,country,bankId,posterId,"",customerId,"STRIPE SUCCESS")
               // Success is decided by a non-null response alone; any null response becomes
               // SERVER_ERROR.
               return if (response != null){
                   ErrorType.SUCCESS_MESG.value
               } else {
                   ErrorType.SERVER_ERROR.value
               }

        }  else {
            return ErrorType.INVALID_USER.value
        }
    }

    /**
     * Needs all three Stripe values, then registers an AUTO recurring donor from the Google name,
     * email, contact and end date, and records the transaction before returning the client secret
     * for the sheet.
     */
    private suspend fun onPaymentWithRecurringByStripe(customerId: String,ephemeralKey: String,paymentKey: String) : Confirmation {
        if (customerId.isEmpty() || ephemeralKey.isEmpty() || paymentKey.isEmpty()){
            // Any empty value stops the flow before a donor is created.
            return Confirmation(PaymentType.CARD.value, orderId,"","","",ErrorType.ERROR_PAYMENT.value)
        }

        val currencyId: Int = currencyBean?.currencyNo ?: 0
        val expiry = binding.contentDonation.etExpiry.text.toString()
        val name = this.getStringPreference("gmail_name")
        val gmail = this.getStringPreference("gmail_id")
        val phone = binding.contentDonation.etContact.text.toString().trim()
        val response = viewModel.createUserForRecurringDonor(this, name, gmail, phone, null, null, RecurrenceType.AUTO.value, expiry)

        // Status 200 with data continues. Status 1 with data means the donor already exists, and
        // every other combination is a server error.
        if (response == null || response.data == null || response.status != 200){
            if (response?.data != null && response.status == 1){
                //status 1: load the existing donor profile by email and contact
                val userProfile = viewModel.requestApiForLoginProfile(this, gmail,phone)
                if (userProfile != null){
                    if (!userProfile.showCard.isNullOrEmpty()){
                        // The stored profile's id, contact and recurrence id become the current
                        // user, so later screens and resumes use that donor.
                        this.setPreference("user_id",userProfile.id)
                        this.setPreference("user_contact",userProfile.contact)
                        this.setPreference("recurrence_id",userProfile.recurrenceId ?: "")
                        this.validateRecurringDonorProfile(userProfile)
                    }
                }

                return Confirmation(PaymentType.CARD.value, orderId,"","","",ErrorType.USER_ERROR.value)
            }

            return Confirmation(PaymentType.CARD.value, orderId,"","","",ErrorType.SERVER_ERROR.value)
        }

        val posterId: Int = response.data.id
        val type: Int = PaymentType.STRIPE.value
        val country = findCountryLocale()
        val resultResponse = viewModel.createTransactionForDonor(this,orderId,100,currencyId,country,type,posterId,null,customerId,null)

        // Only a 200 status returns paymentKey; every other result leaves the key empty, so the
        // caller does not present the sheet.
        return if (resultResponse != null && resultResponse.status == 200){
            Confirmation(PaymentType.CARD.value, orderId,"",paymentKey,"",ErrorType.SUCCESS_MESG.value)
        } else {
            Confirmation(PaymentType.CARD.value, orderId,"","","",ErrorType.SERVER_ERROR.value)
        }
    }

    /**
     * Applies the same email and contact checks as the Stripe path for weekly and monthly gifts;
     * any result with a non-empty payment URL opens the web page, and anything else shows a
     * message.
     */
    private fun validateMeezanProcess() {
        val isCheckedSubscription =
            binding.contentDonation.rbWeekly.isChecked || binding.contentDonation.rbMonthly.isChecked
        if (isCheckedSubscription) {
            val gmail = this.getStringPreference("gmail_id")
            val phone = binding.contentDonation.etContact.text.toString().trim()
            if (gmail.isNotEmpty()) {
                if (phone.length in 11..16) {
                    progressDialog.show()
                    CoroutineTask.ioThenMain({
                        onPaymentWithRecurringByCard(orderId,currencyBean,PaymentType.CARD.value)
                    }, { confirmation ->
                        if (confirmation != null){
                            progressDialog.hide()
                            if (confirmation.paymentUrl.isNotEmpty()){
                                redirectToWebPage(confirmation.orderId,confirmation.paymentUrl,confirmation.recurrenceId)
                            } else {
                                this.toast(confirmation.message)
                            }
                        } else {
                            this.toast("Transaction rollback!")
                        }
                    })

                } else {
                    val error = "Please enter your correctly contact"
                    binding.contentDonation.etContact.error = error
                    this.toast(error)
                }
            } else {
                val error = "Please select your email"
                binding.contentDonation.etEmail.error = error
                this.toast(error)

            }

        } else {
            // A one-time card gift needs no email or contact, only a connection.
            if (isOnline(this)) {
                progressDialog.show()
                CoroutineTask.ioThenMain({
                    onPaymentWithoutRecurringByCard(orderId,currencyBean,PaymentType.CARD.value)
                }, { confirmation ->
                    if (confirmation != null){
                        progressDialog.hide()
                        if (confirmation.paymentUrl.isNotEmpty()){
                            redirectToWebPage(confirmation.orderId,confirmation.paymentUrl,confirmation.recurrenceId)
                        } else {
                            this.toast("Transaction rollback!")
                        }
                    }
                })

            } else {
                this.toast("NO Internet")
            }

        }

    }

    /**
     * Starts a recurring card payment, registers the AUTO recurring donor with the returned
     * recurrence id, records the transaction, and returns the payment form URL together with that
     * recurrence id.
     */
    private suspend fun onPaymentWithRecurringByCard(orderId: String, currencyBean: Currency?, bankId: Int): Confirmation? {
        var amount = 100
        // Here the fallback is "pkr", so with no currency chosen the amount is 30000 and the
        // currency number is 0.
        val currency: String = currencyBean?.currencyCode ?: "pkr"
        if (currency == "pkr"){
            amount = 30000
        }
        val currencyId: Int = currencyBean?.currencyNo ?: 0
        val expiry = binding.contentDonation.etExpiry.text.toString()
        val name = this.getStringPreference("gmail_name")
        val email = this.getStringPreference("gmail_id")
        val phone = binding.contentDonation.etContact.text.toString()
        val recurrence: String = findRecurringFrequency()

        // No response from the card call becomes ERROR_PAYMENT, before any donor is created.
        val paymentResponse = viewModel.sendDonationByCardApi(orderId,amount,currencyId,true,expiry,recurrence)
            ?: return Confirmation(PaymentType.CARD.value, orderId,"","","",ErrorType.ERROR_PAYMENT.value)

        // Any non-zero errorCode means the card request was refused.
        if (paymentResponse.errorCode != 0){
            return Confirmation(PaymentType.CARD.value, orderId,"","","",ErrorType.ERROR_IN_TRANSACTION.value)
        }

        // Without a recurrence id the payment cannot be tied to a donor, so the flow stops as a
        // recurring rollback.
        if (paymentResponse.recurrenceId.isNullOrEmpty()){
            return Confirmation(PaymentType.CARD.value, orderId,"","","",ErrorType.RECURRING_ROLLBACK.value)
        }

        val recurrenceId: String = paymentResponse.recurrenceId
        //create this donor on our server
        val response = viewModel.createUserForRecurringDonor(this, name, email, phone, recurrenceId, recurrence, RecurrenceType.AUTO.value, expiry)

        if (response == null || response.data == null){
            return Confirmation(PaymentType.CARD.value, orderId,"","","",ErrorType.SERVER_ERROR.value)
        } else {
            if (response.status != 200){
                // Status 1 means the donor already exists; their profile is loaded and stored as
                // in the Stripe recurring path, and USER_ERROR is returned so that no redirect
                // happens.
                if (response.status == 1){
                    //status 1: load the existing donor profile by email and contact
                    val userProfile = viewModel.requestApiForLoginProfile(this, email,phone)
                    if (userProfile != null){
                        if (!userProfile.showCard.isNullOrEmpty()){
                            this.setPreference("user_id",userProfile.id)
                            this.setPreference("user_contact",userProfile.contact)
                            this.setPreference("recurrence_id",userProfile.recurrenceId ?: "")
                            this.validateRecurringDonorProfile(userProfile)
                        }
                    }

                    return Confirmation(PaymentType.CARD.value, orderId,"","","",ErrorType.USER_ERROR.value)
                }

                return Confirmation(PaymentType.CARD.value, orderId,"","","",ErrorType.SERVER_ERROR.value)
            } else {
                val posterId: Int = response.data.id
                val country = findCountryLocale()
                // Links our orderId to the order id returned by the card call, or to "" when that
                // id is null.
                val transactionResponse = viewModel.createTransactionForDonor(this, orderId, amount, currencyId, country, bankId, posterId, recurrenceId, paymentResponse.orderId ?: "",null)
                if (transactionResponse != null){
                    if (transactionResponse.status == 200){
                        // Carries formUrl as the payment URL and the recurrence id, so that
                        // redirectToWebPage stores the id and adds the callback URL.
                        return Confirmation(PaymentType.CARD.value, orderId,paymentResponse.formUrl ?: "","",paymentResponse.recurrenceId,ErrorType.SUCCESS_MESG.value)
                    }

                    return Confirmation(PaymentType.CARD.value, orderId,"","","",ErrorType.SERVER_ERROR.value)
                }

                return Confirmation(PaymentType.CARD.value, orderId,"","","",ErrorType.SERVER_ERROR.value)
            }
        }
    }

    /**
     * Starts a one-time card payment, resolves a donor id (creating a default donor when none is
     * stored) and records the transaction only when a donor id exists.
     */
    private suspend fun onPaymentWithoutRecurringByCard(orderId: String, currencyBean: Currency?, bankId: Int): Confirmation? {
        var amount = 100
        val currency: String = currencyBean?.currencyCode ?: "usd"
        if (currency == "pkr"){
            amount = 30000
        }
        val currencyId: Int = currencyBean?.currencyNo ?: 0
        val paymentResponse = viewModel.sendDonationByCardApi(orderId,amount,currencyId,false,null,null)

        // The donor id is resolved even when the card call returned null.
        val userPref: Int = this.getIntPreference("user_id")
        val posterId: Int? = if (userPref != 0) userPref
        else {
            val response = viewModel.createUserForDefaultDonor(this)
            response?.data?.id
        }

        if (paymentResponse != null){
            if (paymentResponse.errorCode != 0){
                return Confirmation(PaymentType.CARD.value, orderId,"","","",ErrorType.ERROR_IN_TRANSACTION.value)
            } else {
                if (posterId != null){
                    val country: String = findCountryLocale()
                    // The transaction result is not checked; success depends only on errorCode 0.
                    viewModel.createTransactionForDonor(this, orderId, amount, currencyId, country, bankId, posterId, "",paymentResponse.orderId ?: "",null)
                }

                // A null formUrl becomes "", which validateMeezanProcess reports as a rollback.
                return Confirmation(PaymentType.CARD.value, orderId,paymentResponse.formUrl ?: "","","",ErrorType.SUCCESS_MESG.value)

            }

        } else {

            return Confirmation(PaymentType.CARD.value, orderId,"","","",ErrorType.ERROR_PAYMENT.value)
        }
    }

    /**
     * Opens RedirectActivity with the payment URL; a non-empty recurrence id is also stored in
     * preferences and sent with a callback URL, and a non-empty order id is sent as well. The menu
     * call passes both ids empty, so only redirect_url is set.
     */
    private fun redirectToWebPage( orderId: String,redirectUrl: String, recurrenceId: String) {
        val redirectActivity = Intent(this, RedirectActivity::class.java)
        if (recurrenceId.isNotEmpty()){
            this.setPreference("recurrence_id",recurrenceId)
            val callbackUrl = viewModel.makeCallbackUrl(orderId,true)
            redirectActivity.putExtra("callback_url",callbackUrl)
            redirectActivity.putExtra("recurrence_id",recurrenceId)
        }

        if (orderId.isNotEmpty()){
            redirectActivity.putExtra("order_id",orderId)
        }

        redirectActivity.putExtra("redirect_url",redirectUrl)
        startActivity(redirectActivity)
        overridePendingTransition(R.anim.fi, R.anim.fo)
    }

    /**
     * Maps weekly to the every-Friday cron value and monthly to the first-day-of-month value, and
     * returns "" when neither option is checked.
     */
    private fun findRecurringFrequency(): String {
        return if (binding.contentDonation.rbWeekly.isChecked) RecurrenceCronFrequency.EVERY_FRIDAY.value
        else if (binding.contentDonation.rbMonthly.isChecked) RecurrenceCronFrequency.EVERY_FIRST_DAY_MONTH.value
        else ""
    }

    /**
     * The picked day is ignored and the last day of the picked month is used instead, so choosing
     * any day in February 2024 (month 1) yields "29/2/2024".
     */
    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        val calendar: Calendar = Calendar.getInstance()
        // start at day 1 so today's day of month cannot roll into the next month
        calendar.set(Calendar.DATE,1)
        calendar.set(Calendar.MONTH,month)
        calendar.set(Calendar.YEAR,year)
        val day = calendar.getActualMaximum(Calendar.DATE)
        // Calendar months start at 0, hence the +1 in the displayed text.
        binding.contentDonation.etExpiry.setText("$day/${month+1}/$year")
    }

    /**
     * Builds sign-in options that ask for the email, keeps the client for later sign-out and
     * launches the sign-in intent; the result arrives in onActivityResult, and a failure to launch
     * is ignored silently.
     */
    private fun requestSignIn(){
        val option: GoogleSignInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).
            requestEmail().build()
        client = GoogleSignIn.getClient(this,option)
        if(client != null){
            try {
                startActivityForResult(client!!.signInIntent,REQUEST_CODE_GOOGLE)
            } catch (e: Exception){
            }

        }
    }
    /**
     * With a stored email, signs out the client if there is one, clears the preference, shows the
     * placeholder text and then starts a new sign-in; otherwise it only starts sign-in.
     */
    private fun requestSignInOrOut() {
        if (isOnline(this)){
            val gmail: String = this.getStringPreference("gmail_id")
            if (gmail.isNotEmpty()){
                client?.signOut()
                this.setPreference("gmail_id", "")
                binding.contentDonation.etEmail.setText("Please select your email")
                requestSignIn()
            } else {
                requestSignIn()
            }
        } else {
            this.toast("No Internet")
        }

    }
    /**
     * Called from onStart; without a stored email nothing happens, and the user starts sign-in
     * from the email field.
     */
    private fun checkSignOrNot(){
        val gmail: String = this.getStringPreference("gmail_id")
        // With a stored email, sign-in is started on the screen's first start only, which also
        // creates the client that a later signOut uses; coming back to the screen keeps it.
        if (gmail.isNotEmpty() && client == null){
            requestSignIn()
        }
    }



    /**
     * Handles only successful Google sign-in results: the email and name are stored and shown, and
     * a failed account lookup opens a popup that finishes the screen. A canceled sign-in changes
     * nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_GOOGLE && resultCode == Activity.RESULT_OK) {
            if (data != null){
                val account = GoogleSignIn.getSignedInAccountFromIntent(data)
                account.addOnSuccessListener { googleSignInAccount ->
                    val email = googleSignInAccount.email ?: ""
                    val name = googleSignInAccount.displayName ?: ""
                    binding.contentDonation.etEmail.setText(email)
                    this.setPreference("gmail_id", email)
                    this.setPreference("gmail_name", name)
                }.addOnFailureListener {
                    noSignInPopup()
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Bolds the chosen frequency option and shows the subscription block (end date and contact)
     * only for weekly or monthly.
     */
    fun onRadioListener(view: View) {
        if (view.id == R.id.rb_once) {
            binding.contentDonation.lvSubscription.visibility = View.GONE
            binding.contentDonation.rbOnce.typeface =
                TypeFaceUtils.get(this, "Poppins-Bold_1.ttf")
            binding.contentDonation.rbWeekly.typeface =
                TypeFaceUtils.get(this, "Poppins-Medium_1.ttf")
            binding.contentDonation.rbMonthly.typeface =
                TypeFaceUtils.get(this, "Poppins-Medium_1.ttf")
        } else if (view.id == R.id.rb_weekly) {
            binding.contentDonation.lvSubscription.visibility = View.VISIBLE
            binding.contentDonation.rbOnce.typeface =
                TypeFaceUtils.get(this, "Poppins-Medium_1.ttf")
            binding.contentDonation.rbWeekly.typeface =
                TypeFaceUtils.get(this, "Poppins-Bold_1.ttf")
            binding.contentDonation.rbMonthly.typeface =
                TypeFaceUtils.get(this, "Poppins-Medium_1.ttf")
        } else if (view.id == R.id.rb_monthly){
            binding.contentDonation.lvSubscription.visibility = View.VISIBLE
            binding.contentDonation.rbOnce.typeface =
                TypeFaceUtils.get(this, "Poppins-Medium_1.ttf")
            binding.contentDonation.rbWeekly.typeface =
                TypeFaceUtils.get(this, "Poppins-Medium_1.ttf")
            binding.contentDonation.rbMonthly.typeface =
                TypeFaceUtils.get(this, "Poppins-Bold_1.ttf")
        }
    }

    /**
     * Returns 0 without making any request when the profile has no recurrence id; otherwise it
     * returns the value of deleteDonorProfile, which deleteRecurring treats as success when it is
     * non-zero.
     */
    internal suspend fun deleteMeezanRecurringPaymentProcess(currentProfile: Profile): Int{
        val recurrenceId: String? = currentProfile.recurrenceId
        if (recurrenceId.isNullOrEmpty()) return 0

        val response: MeezanOrderResponse? = viewModel.requestForDeleteRecurringPaymentFromMeezan(recurrenceId)

        // Meezan is cancelled first, then the server. Local preferences and the profile are
        // cleared only when the server answers and reports no type or MANUAL. Any other outcome,
        // no answer included, returns 0, which the caller reports as a rollback.
        return if (response != null && response.errorCode == 0){
            val responseServer: ResponseReconciliation? = viewModel.requestForDeleteRecurringPaymentFromServer(this, currentProfile)
            val type: String? = responseServer?.data?.type
            if (responseServer != null && (type == null || type == RecurrenceType.MANUAL.value)){
                this.setPreference("recurrence_id","")
                this.setPreference("user_contact","")
                // 0 is the value that the one-time paths read as "no user stored", so the next
                // one-time gift creates a default donor.
                this.setPreference("user_id",0)
                return viewModel.deleteDonorProfile(currentProfile)
            } else {
                0
            }

        }  else {
            0
        }
    }

    /**
     * Shown by the connectivity receiver; Close finishes the activity rather than only dismissing
     * the dialog.
     */
    private fun noInternetPopup() {
        AlertDialog.Builder(this).
        setTitle("No Internet").
        setMessage("Please enable your internet connection")
            .setPositiveButton("Close"
            ) { _, _ ->
                finish()
            }
            .setIcon(R.mipmap.ic_launcher_round).show()
    }
    /**
     * Shown when the Google account cannot be read from the sign-in result; Close also finishes
     * the activity.
     */
    private fun noSignInPopup() {
        AlertDialog.Builder(this).
        setTitle("SignIn Problem").
        setMessage("Please SignIn before using subscriptions or update your Google Play Service.")
            .setPositiveButton("Close"
            ) { _, _ ->
                finish()
            }
            .setIcon(R.mipmap.ic_launcher_round).show()
    }
    /**
     * Yes runs deleteRecurring and then dismisses the dialog; No only dismisses it.
     */
    private fun deleteRecurringPopup(){
        AlertDialog.Builder(this)
            .setTitle("Cancel Subscription")
            .setMessage("Do you want to cancel your recurring donation?")
            .setPositiveButton("Yes"
            ) { dialogInterface, _ ->

                deleteRecurring()
                dialogInterface.dismiss()
            }.setNegativeButton("No") { dialogInterface, _ ->
                dialogInterface.dismiss()
            }
            .setIcon(R.mipmap.ic_launcher_round).show()
    }

    /**
     * Cancels the current recurring donation through the Meezan path for card profiles and through
     * Stripe for all others. A missing profile returns 0, and 0 shows the rollback toast; any
     * other result reloads the profile, which clears the stored recurrence id when the profile is
     * gone.
     */
    private fun deleteRecurring() {
        progressDialog.show()
        CoroutineTask.ioThenMain({
            val currentProfile: Profile = profile ?: return@ioThenMain 0

            //card profiles are cancelled through the Meezan process,
            //all others through Stripe
            if (currentProfile.bankId == PaymentType.CARD.value){
               return@ioThenMain deleteMeezanRecurringPaymentProcess(currentProfile)
            } else {
                return@ioThenMain viewModel.requestDeleteSubscriptionForStripe(this,currentProfile)
            }
        }, { id ->
            progressDialog.hide()
            // The value comes from a non-null Int path in every branch, so the !! holds.
            if (id!! != 0){
                validateRecurringDonorProfile(null)
            } else {
                this.toast(ErrorType.RECURRING_ROLLBACK.value)
            }
        })

    }

    /**
     * "usd" shows only the Stripe row and any other code shows only the Meezan row, so "pkr" shows
     * Meezan; a stored recurrence id hides the recurrence sign-up and note blocks.
     */
    private fun setUpUIForPaymentType(currencyCode: String){
        val recurring: Boolean = getStringPreference("recurrence_id").isNotEmpty()
        if (currencyCode == "usd"){
            binding.contentDonation.lvMeezan.visibility = View.GONE
            binding.contentDonation.lvStripe.visibility = View.VISIBLE
        } else {
            binding.contentDonation.lvMeezan.visibility = View.VISIBLE
            binding.contentDonation.lvStripe.visibility = View.GONE
        }

        binding.contentDonation.lvRecurrence.visibility = if (recurring) View.GONE else View.VISIBLE
        binding.contentDonation.lvNote.visibility = if (recurring) View.GONE else View.VISIBLE
    }

    /**
     * The menu is inflated once, and its item listener is set again on each tap before showing it.
     * Privacy opens the address through ACTION_VIEW, and the other-donation item reuses
     * redirectToWebPage with empty ids.
     */
    private fun makeMoreMenu() {
        val popupMenu = PopupMenu(this, binding.imgMore)
        popupMenu.inflate(R.menu.option_more_donation)
        binding.imgMore.setOnClickListener {
            popupMenu.setOnMenuItemClickListener { menuItem ->
                when (menuItem.itemId) {
                    R.id.option_policy -> startActivity(Intent("android.intent.action.VIEW",Uri.parse("https://app.example/privacy_policy")))
                    R.id.option_other_donation -> redirectToWebPage("","https://www.app.example/onlinedonation/","")
                }
                // Returning false reports the item click as not handled, after the action above
                // has already run.
                false
            }
            popupMenu.show()
        }
    }

    /**
     * Used by the back arrow; finishes the activity with the back-transition animations.
     */
    private fun finishActivity(){
        finish()
        overridePendingTransition(R.anim.bfi, R.anim.bfo )
    }

}
