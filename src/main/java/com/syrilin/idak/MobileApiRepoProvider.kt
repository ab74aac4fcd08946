/*
 * Builds the mobile API repository from the Kodein binding context: it fetches the database and
 * the Retrofit service by their type tokens with a null tag, then passes both, database first.
 */
package com.syrilin.idak

import com.syrilin.idak.repository.MobileApiRepoImpl
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgSimpleBindingKodein

internal object MobileApiRepoProvider : (NoArgSimpleBindingKodein<*>) -> MobileApiRepoImpl {
    override fun invoke(binding: NoArgSimpleBindingKodein<*>): MobileApiRepoImpl {
        val db = binding.dkodein.Instance(TT(MobileApiRepoDatabaseRef()), null)
        val service = binding.dkodein.Instance(TT(MobileApiRepoServiceRef()), null)
        return MobileApiRepoImpl(db, service)
    }
}
