/*
 * Builds a DonationViewModel over the given repository for ViewModelProvider, whatever class is
 * asked for, through an unchecked cast.
 */
package com.telnero.donation.activities

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class DonationFactory(private val repository: DonationRepository) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = DonationViewModel(repository) as T
}
