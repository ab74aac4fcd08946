/*
 * Builds the Google Places repository from a single dependency, the Retrofit Google service, which
 * is looked up by its type token with no tag.
 */
package com.syrilin.idak

import com.syrilin.idak.repository.GooglePlacesRepoImpl
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgSimpleBindingKodein

internal object GooglePlacesRepoProvider : (NoArgSimpleBindingKodein<*>) -> GooglePlacesRepoImpl {
    override fun invoke(binding: NoArgSimpleBindingKodein<*>): GooglePlacesRepoImpl {
        val service = binding.dkodein.Instance(TT(GooglePlacesServiceRef()), null)
        return GooglePlacesRepoImpl(service)
    }
}
