/*
 * Builds the user repository from the Retrofit service alone, resolved through its type token with
 * no tag; no database is looked up.
 */
package com.syrilin.idak

import com.syrilin.idak.repository.UserRepoImpl
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgSimpleBindingKodein

internal object UserRepoProvider : (NoArgSimpleBindingKodein<*>) -> UserRepoImpl {
    override fun invoke(binding: NoArgSimpleBindingKodein<*>): UserRepoImpl {
        val service = binding.dkodein.Instance(TT(UserRepoServiceRef()), null)
        return UserRepoImpl(service)
    }
}
