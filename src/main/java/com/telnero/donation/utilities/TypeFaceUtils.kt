/*
 * Keys the cache by file name under one lock, so the first caller's context loads each font and
 * later callers share that Typeface.
 */
package com.telnero.donation.utilities

import android.content.Context
import android.graphics.Typeface

/** Fonts from the assets, each loaded once. */
object TypeFaceUtils {
    private val cache = HashMap<String, Typeface>()

    fun get(context: Context, fontFile: String): Typeface = synchronized(cache) {
        cache.getOrPut(fontFile) { Typeface.createFromAsset(context.assets, fontFile) }
    }
}
