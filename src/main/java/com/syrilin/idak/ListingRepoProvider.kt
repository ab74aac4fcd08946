/*
 * Builds the listing repository: resolves AppDatabase and RetrofitService from the direct Kodein
 * by their type tokens, untagged, and passes them to the constructor database first.
 */
package com.syrilin.idak

import com.syrilin.idak.repository.ListingRepoImpl
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgSimpleBindingKodein

internal object ListingRepoProvider : (NoArgSimpleBindingKodein<*>) -> ListingRepoImpl {
    override fun invoke(binding: NoArgSimpleBindingKodein<*>): ListingRepoImpl {
        val db = binding.dkodein.Instance(TT(ListingRepoDatabaseRef()), null)
        val service = binding.dkodein.Instance(TT(ListingRepoServiceRef()), null)
        return ListingRepoImpl(db, service)
    }
}
