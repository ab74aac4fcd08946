package com.syrilin.idak.ui.faq

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.syrilin.idak.repository.MobileApiRepo

import kotlinx.coroutines.Dispatchers

/**
 * Builds [FaqViewModel] on the main dispatcher, which it needs because it sets LiveData values
 * directly.
 */
class FaqViewModelFactory(private val mobileRepo: MobileApiRepo) : ViewModelProvider.NewInstanceFactory() {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return FaqViewModel(mobileRepo, Dispatchers.Main) as T
    }
}
