// Stand-in for the Stripe Android SDK's PaymentConfiguration (a billing service that can't be had
// here): no Stripe account is reached, so the publishable key goes nowhere.
package com.stripe.android;

import android.content.Context;

public final class PaymentConfiguration {
    public static void init(Context context, String publishableKey) {
    }
}
