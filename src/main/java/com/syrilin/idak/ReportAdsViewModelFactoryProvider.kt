/*
 * Builds the report-ads view-model factory from a single dependency, the report-ads repository,
 * resolved through the container's untagged binding for that type. A new factory wraps whatever
 * instance the container returns on each call.
 */
package com.syrilin.idak

import com.syrilin.idak.repository.ReportAdsRepo
import com.syrilin.idak.ui.reportAds.ReportAdsViewModelFactory

import org.kodein.di.TT
import org.kodein.di.TypeReference
import org.kodein.di.bindings.NoArgBindingKodein

object ReportAdsViewModelFactoryProvider: (NoArgBindingKodein<*>) -> ReportAdsViewModelFactory {
    override fun invoke(di: NoArgBindingKodein<*>): ReportAdsViewModelFactory {
        val repository: ReportAdsRepo =
            di.dkodein.Instance(
                type = TT(
                    object : TypeReference<ReportAdsRepo>() {}
                ),
                tag = null
            )

        return ReportAdsViewModelFactory(
            repository
        )
    }
}
