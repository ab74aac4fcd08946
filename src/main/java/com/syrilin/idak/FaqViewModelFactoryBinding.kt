/*
 * Creates a FaqViewModelFactory each time this Kodein binding runs, passing it the MobileApiRepo
 * resolved from the container.
 */
package com.syrilin.idak

import com.syrilin.idak.repository.MobileApiRepo
import com.syrilin.idak.ui.faq.FaqViewModelFactory
import org.kodein.di.bindings.NoArgBindingKodein
import org.kodein.di.generic.instance

internal val FaqViewModelFactoryBinding: NoArgBindingKodein<*>.() -> FaqViewModelFactory = {
    FaqViewModelFactory(instance<MobileApiRepo>())
}
