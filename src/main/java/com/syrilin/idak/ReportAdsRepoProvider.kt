/*
 * Builds the ad-report repository from a single dependency, the Retrofit service, which is looked
 * up by its type token with a null tag.
 */
package com.syrilin.idak

import com.syrilin.idak.repository.ReportAdsRepoImpl
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgSimpleBindingKodein

internal object ReportAdsRepoProvider : (NoArgSimpleBindingKodein<*>) -> ReportAdsRepoImpl {
    override fun invoke(binding: NoArgSimpleBindingKodein<*>): ReportAdsRepoImpl {
        val service = binding.dkodein.Instance(TT(ReportAdsRepoServiceRef()), null)
        return ReportAdsRepoImpl(service)
    }
}
