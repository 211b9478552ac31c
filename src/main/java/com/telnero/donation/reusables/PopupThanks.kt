/*
 * Shows the popup_thanks layout in the shared dialog theme; unlike ProgressDialogPopup it stays
 * cancelable, so back dismisses it.
 */
package com.telnero.donation.reusables

import android.app.Dialog
import android.content.Context
import com.telnero.donation.R

/** Thanks the donor after a completed payment. */
class PopupThanks(context: Context) : Dialog(context, R.style.Theme_Dialog) {
    init {
        setContentView(R.layout.popup_thanks)
    }
}
