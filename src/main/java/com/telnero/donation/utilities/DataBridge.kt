/*
 * Reads the stored reminder date and shows the reminder dialog when it is due. The donate button
 * closes the dialog and opens DonationActivity, and the cancel link only closes it; neither
 * changes the stored date.
 */
package com.telnero.donation.utilities

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import com.telnero.donation.R
import com.telnero.donation.activities.DonationActivity

/** When the next donation reminder is due (milliseconds); DonationViewModel.setReminderDate moves it on. */
internal const val REMINDER_DATE = "reminder_date"

/** Shows the donation reminder when one is due: none is stored yet, or its date has come. */
fun launchDonationCampaign(activity: Activity) {
    val due = activity.donationPreferences().getLong(REMINDER_DATE, 0L)
    // A missing date reads as 0, which is always in the past, so a first run shows the dialog; any
    // stored time later than now suppresses it.
    if (due > System.currentTimeMillis()) return
    val popup = Dialog(activity, R.style.Theme_Dialog)
    popup.setContentView(R.layout.popup_reminder)
    popup.findViewById<View>(R.id.btn_donate)!!.setOnClickListener {
        popup.dismiss()
        activity.startActivity(Intent(activity, DonationActivity::class.java))
    }
    popup.findViewById<View>(R.id.tv_cancel)!!.setOnClickListener { popup.dismiss() }
    popup.show()
}
