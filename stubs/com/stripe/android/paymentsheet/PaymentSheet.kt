// Stand-in for the Stripe Android SDK's payment sheet (a billing service that can't be had here).
// No sheet is shown and nothing is paid: presenting answers Canceled on the main thread, unless a
// test's own call has set the next result with setNextResult.
package com.stripe.android.paymentsheet

import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity

sealed class PaymentSheetResult {
    object Canceled : PaymentSheetResult()
    object Completed : PaymentSheetResult()
    class Failed(val error: Throwable) : PaymentSheetResult()
}

fun interface PaymentSheetResultCallback {
    fun onPaymentSheetResult(paymentSheetResult: PaymentSheetResult)
}

/**
 * The activity is ignored; the real PaymentSheet registers a result launcher with it, so it must
 * be made before the activity starts.
 */
class PaymentSheet(activity: ComponentActivity, private val callback: PaymentSheetResultCallback) {

    fun presentWithPaymentIntent(paymentIntentClientSecret: String, configuration: Configuration) {
        val result = nextResult ?: PaymentSheetResult.Canceled
        nextResult = null
        Handler(Looper.getMainLooper()).post { callback.onPaymentSheetResult(result) }
    }

    class CustomerConfiguration(val id: String, val ephemeralKeySecret: String)

    class Configuration(val merchantDisplayName: String, val customer: CustomerConfiguration? = null)

    companion object {
        private var nextResult: PaymentSheetResult? = null

        /** For tests only: the result the next presented sheet answers with. */
        @JvmStatic
        fun setNextResult(result: PaymentSheetResult) {
            nextResult = result
        }
    }
}
