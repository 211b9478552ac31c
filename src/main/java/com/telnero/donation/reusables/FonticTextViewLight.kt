/*
 * Applies the Light font asset when inflated from a layout; TypeFaceUtils loads the file once and
 * shares the resulting Typeface.
 */
package com.telnero.donation.reusables

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.telnero.donation.utilities.TypeFaceUtils

/** A text view in Poppins Light. */
class FonticTextViewLight(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    init {
        typeface = TypeFaceUtils.get(context, "Poppins-Light_1.ttf")
    }
}
