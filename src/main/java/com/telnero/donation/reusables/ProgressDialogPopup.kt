/*
 * Shows the progress_dialog layout; setCancelable(false) blocks back and outside taps, so only the
 * code that showed it can dismiss it.
 */
package com.telnero.donation.reusables

import android.app.Dialog
import android.content.Context
import com.telnero.donation.R

/** The "please wait" dialog shown while a request runs. */
class ProgressDialogPopup(context: Context) : Dialog(context, R.style.Theme_Dialog) {
    init {
        setContentView(R.layout.progress_dialog)
        setCancelable(false)
    }
}
