/*
 * Builds the cities repository: looks up AppDatabase and RetrofitService from the direct Kodein by
 * their type tokens with a null tag, then constructs the implementation with the database first.
 */
package com.syrilin.idak

import com.syrilin.idak.repository.CitiesRepoImpl
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgSimpleBindingKodein

internal object CitiesRepoProvider : (NoArgSimpleBindingKodein<*>) -> CitiesRepoImpl {
    override fun invoke(binding: NoArgSimpleBindingKodein<*>): CitiesRepoImpl {
        val db = binding.dkodein.Instance(TT(CitiesRepoDatabaseRef()), null)
        val service = binding.dkodein.Instance(TT(CitiesRepoServiceRef()), null)
        return CitiesRepoImpl(db, service)
    }
}
