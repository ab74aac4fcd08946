/*
 * Builds the boosting repository from the Kodein binding context: it resolves the database and
 * then the Retrofit service through their type tokens, with no tag, and passes both to the
 * constructor in that order.
 */
package com.syrilin.idak

import com.syrilin.idak.repository.BoostingRepoImpl
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgSimpleBindingKodein

internal object BoostingRepoProvider : (NoArgSimpleBindingKodein<*>) -> BoostingRepoImpl {
    override fun invoke(binding: NoArgSimpleBindingKodein<*>): BoostingRepoImpl {
        val db = binding.dkodein.Instance(TT(BoostingRepoDatabaseRef()), null)
        val service = binding.dkodein.Instance(TT(BoostingRepoServiceRef()), null)
        return BoostingRepoImpl(db, service)
    }
}
