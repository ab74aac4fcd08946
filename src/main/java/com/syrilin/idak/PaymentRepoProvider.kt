/*
 * Builds the payment repository: resolves AppDatabase and RetrofitService from the direct Kodein
 * by their type tokens, untagged, and constructs the implementation with the database first.
 */
package com.syrilin.idak

import com.syrilin.idak.repository.PaymentRepoImpl
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgSimpleBindingKodein

internal object PaymentRepoProvider : (NoArgSimpleBindingKodein<*>) -> PaymentRepoImpl {
    override fun invoke(binding: NoArgSimpleBindingKodein<*>): PaymentRepoImpl {
        val db = binding.dkodein.Instance(TT(PaymentRepoDatabaseRef()), null)
        val service = binding.dkodein.Instance(TT(PaymentRepoServiceRef()), null)
        return PaymentRepoImpl(db, service)
    }
}
