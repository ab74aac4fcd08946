package com.syrilin.idak.ui.reportAds

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.syrilin.idak.repository.ReportAdsRepo

import kotlinx.coroutines.Dispatchers

/**
 *   Factory class for [ReportAdsViewModel]
 **/
@Suppress("UNCHECKED_CAST")
class ReportAdsViewModelFactory(
    var reportAdsRepo: ReportAdsRepo
) : ViewModelProvider.Factory {
    /**
     * Builds a ReportAdsViewModel on the main dispatcher, which it needs because it sets LiveData
     * values directly.
     */
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return ReportAdsViewModel(reportAdsRepo, Dispatchers.Main) as T
    }
}
