/*
 * Sets the auto-complete field's typeface from the Medium font asset at construction, through
 * TypeFaceUtils, so every instance shares one loaded Typeface.
 */
package com.telnero.donation.reusables

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import com.telnero.donation.utilities.TypeFaceUtils

/** An entry field in Poppins Medium. */
class FonticAutoCompleteTextView(context: Context, attrs: AttributeSet?) : AppCompatAutoCompleteTextView(context, attrs) {
    init {
        typeface = TypeFaceUtils.get(context, "Poppins-Medium_1.ttf")
    }
}
