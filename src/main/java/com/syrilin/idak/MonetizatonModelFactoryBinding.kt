/*
 * Builds a MonetizatonModelFactory from the container's BoostingRepo, UserRepo and PaymentRepo
 * each time this Kodein binding lambda runs.
 */
package com.syrilin.idak

import com.syrilin.idak.repository.BoostingRepo
import com.syrilin.idak.repository.PaymentRepo
import com.syrilin.idak.repository.UserRepo
import com.syrilin.idak.ui.monetization.MonetizatonModelFactory
import org.kodein.di.bindings.NoArgBindingKodein
import org.kodein.di.generic.instance

/**
 * Arguments are resolved by type and passed in constructor order, and a type with no binding makes
 * this lambda fail.
 */
internal val MonetizatonModelFactoryBinding: NoArgBindingKodein<*>.() -> MonetizatonModelFactory = {
    MonetizatonModelFactory(instance<BoostingRepo>(), instance<UserRepo>(), instance<PaymentRepo>())
}
