package com.telnero.donation.activities

// Cancels the recurring payment first, then removes the stored donor profile
suspend fun DonationActivity.deleteProfileAndDonor() {
    // Both calls throw if profile is null. The payment is cancelled before the profile is deleted.
    deleteMeezanRecurringPaymentProcess(profile!!)
    viewModel.deleteDonorProfile(profile!!)
}
