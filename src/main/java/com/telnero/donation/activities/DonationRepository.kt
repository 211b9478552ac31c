package com.telnero.donation.activities

import com.telnero.donation.database.DonationSQL

/** Where the donation screen's data lives: the device's database and the network calls of ApiRequest. */
class DonationRepository(val donationSQL: DonationSQL)
