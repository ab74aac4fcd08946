/*
 * Builds the notification repository from only the Retrofit service, which is resolved through its
 * type token with no tag, so no database lookup happens here.
 */
package com.syrilin.idak

import com.syrilin.idak.repository.NotificationRepoImpl
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgSimpleBindingKodein

internal object NotificationRepoProvider : (NoArgSimpleBindingKodein<*>) -> NotificationRepoImpl {
    override fun invoke(binding: NoArgSimpleBindingKodein<*>): NotificationRepoImpl {
        val service = binding.dkodein.Instance(TT(NotificationRepoServiceRef()), null)
        return NotificationRepoImpl(service)
    }
}
