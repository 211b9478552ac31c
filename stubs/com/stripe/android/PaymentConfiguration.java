// Stand-in for the Stripe Android SDK's PaymentConfiguration (a billing service that can't be had
// here): it keeps the publishable key and nothing more.
package com.stripe.android;

import android.content.Context;

public final class PaymentConfiguration {
    private static String publishableKey;

    public static void init(Context context, String publishableKey) {
        PaymentConfiguration.publishableKey = publishableKey;
    }
}
