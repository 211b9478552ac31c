/*
 * Declares the module's HTTP calls for Retrofit. Stripe's customer, ephemeral-key and
 * payment-intent paths resolve against BASE_URL, while gateway and charity calls carry absolute
 * URLs that override it. Every call is a suspend function whose body Gson turns into the declared
 * type, which is a raw JsonObject for Stripe. getApiRequest builds a fresh client from the current
 * BASE_URL on each access. When the server property parses as a URL, an interceptor sends every
 * request to that one server.
 */
package com.telnero.donation.utilities

import com.google.gson.JsonObject
import com.telnero.donation.variables.MeezanOrderResponse
import com.telnero.donation.variables.ResponseReconciliation
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * Every network call of the donation module. Stripe's calls are relative to BASE_URL, which the
 * callers set; the charity's server and the card gateway are named here in full.
 */
interface ApiRequest {

    /**
     * Stripe answers come back as JsonObject, so callers read fields such as the customer id by
     * name; the Authorization header is supplied on each call.
     */
    @FormUrlEncoded
    @POST("v1/customers")
    suspend fun createStripeCustomer(@Header("Authorization") auth: String, @Field("email") email: String): JsonObject

    /**
     * Needs the customer id returned by createStripeCustomer, so that call must come first; the
     * version header is passed through exactly as given.
     */
    @FormUrlEncoded
    @POST("v1/ephemeral_keys")
    suspend fun createStripeEphemeralKey(
        @Header("Authorization") auth: String,
        @Header("Stripe-Version") version: String,
        @Field("customer") customer: String
    ): JsonObject

    /**
     * amount is in the currency's smallest unit: the tests see 100 sent for a 1 USD donation. The
     * bracketed field name is sent as the literal form key.
     */
    @FormUrlEncoded
    @POST("v1/payment_intents")
    suspend fun createStripePaymentIntent(
        @Header("Authorization") auth: String,
        @Field("customer") customer: String,
        @Field("amount") amount: Int,
        @Field("currency") currency: String,
        @Field("automatic_payment_methods[enabled]") automatic: Boolean
    ): JsonObject

    /**
     * The absolute path replaces BASE_URL. amount is in hundredths, so 300 on screen is sent as
     * 30000. Retrofit leaves out any field whose value is null, so a null frequency or expiry is
     * simply absent from the form.
     */
    @FormUrlEncoded
    @POST("$GATEWAY/register.do")
    suspend fun registerCardOrder(
        @Field("orderNumber") orderNumber: String,
        @Field("amount") amount: Int,
        @Field("currency") currency: Int,
        @Field("returnUrl") returnUrl: String,
        @Field("recurring") recurring: Boolean,
        @Field("frequency") frequency: String?,
        @Field("expiry") expiry: String?
    ): MeezanOrderResponse

    @FormUrlEncoded
    @POST("$GATEWAY/recurrence/delete.do")
    suspend fun deleteCardRecurrence(@Field("recurrenceId") recurrenceId: String): MeezanOrderResponse

    @POST("$CHARITY/api/donor/default")
    suspend fun createDefaultDonor(): ResponseReconciliation

    @FormUrlEncoded
    @POST("$CHARITY/api/donor/recurring")
    suspend fun createRecurringDonor(
        @Field("name") name: String,
        @Field("email") email: String,
        @Field("contact") contact: String,
        @Field("recurrence_id") recurrenceId: String?,
        @Field("frequency") frequency: String?,
        @Field("type") type: String,
        @Field("end_date") endDate: String
    ): ResponseReconciliation

    @FormUrlEncoded
    @POST("$CHARITY/api/donor/login")
    suspend fun loginDonor(@Field("email") email: String, @Field("contact") contact: String): ResponseReconciliation

    /**
     * payment_reference carries the gateway order id, as the card test checks; a null
     * recurrence_id or status is left out of the form.
     */
    @FormUrlEncoded
    @POST("$CHARITY/api/transaction")
    suspend fun createTransaction(
        @Field("order_id") orderId: String,
        @Field("amount") amount: Int,
        @Field("currency_id") currencyId: Int,
        @Field("country") country: String,
        @Field("bank_id") bankId: Int,
        @Field("poster_id") posterId: Int,
        @Field("recurrence_id") recurrenceId: String?,
        @Field("payment_reference") paymentReference: String,
        @Field("status") status: String?
    ): ResponseReconciliation

    @FormUrlEncoded
    @POST("$CHARITY/api/recurring/cancel")
    suspend fun cancelRecurring(
        @Field("donor_id") donorId: Int,
        @Field("recurrence_id") recurrenceId: String?,
        @Field("contact") contact: String?
    ): ResponseReconciliation

    @FormUrlEncoded
    @POST("$CHARITY/api/stripe/subscription")
    suspend fun createStripeSubscription(
        @Field("customer_id") customerId: String,
        @Field("order_id") orderId: String,
        @Field("amount") amount: Int,
        @Field("frequency") frequency: String,
        @Field("end_date") endDate: String,
        @Field("email") email: String,
        @Field("contact") contact: String
    ): ResponseReconciliation

    @FormUrlEncoded
    @POST("$CHARITY/api/stripe/subscription/cancel")
    suspend fun cancelStripeSubscription(@Field("donor_id") donorId: Int, @Field("contact") contact: String?): ResponseReconciliation

    @GET
    suspend fun requestFinalizeForRecurringResponse(@Url url: String): ResponseReconciliation

    companion object {
        const val CHARITY = "https://www.charity.example"
        const val GATEWAY = "https://acquiring.meezan.example/payment/rest"

        /**
         * Mutable and shared: a change affects only clients that getApiRequest builds afterwards,
         * and DonationPaymentsTest resets it to CHARITY before each test.
         */
        var BASE_URL = CHARITY

        /** The JVM system property that points every call at another server, such as http://127.0.0.1:8080. */
        const val SERVER_PROPERTY = "donation.server"

        /** A client for the current BASE_URL, built on every access since callers change it. */
        val getApiRequest: ApiRequest
            get() = Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(OkHttpClient.Builder().apply { redirect()?.let { addInterceptor(it) } }.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiRequest::class.java)

        /** With SERVER_PROPERTY set, each request goes to that server: scheme, host and port rewritten, path kept. */
        private fun redirect(): Interceptor? {
            val server = HttpUrl.parse(System.getProperty(SERVER_PROPERTY) ?: return null) ?: return null
            return Interceptor { chain ->
                val url = chain.request().url().newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build()
                chain.proceed(chain.request().newBuilder().url(url).build())
            }
        }
    }
}
