/*
 * Switches the process default locale and this context's resources to a new language while keeping
 * the current country: language fr with default country US gives fr_US.
 */
package com.telnero.donation.utilities

import android.content.Context
import java.util.Locale

object ResourceManager {
    fun setLocale(context: Context, language: String) {
        // only the language changes: the country still picks the donation currencies
        val locale = Locale(language, Locale.getDefault().country)
        Locale.setDefault(locale)
        val configuration = context.resources.configuration
        configuration.setLocale(locale)
        @Suppress("DEPRECATION")
        context.resources.updateConfiguration(configuration, context.resources.displayMetrics)
    }
}
