// Shim for Kodein-DI: CheckOutBottomBarFragment imports org.kodein.di.instance, which Kodein 6.3.1 (the
// served version) lacks; it has only org.kodein.di.generic.instance, to which this delegates.
package org.kodein.di

import org.kodein.di.generic.instance as genericInstance

inline fun <reified T : Any> KodeinAware.instance(tag: Any? = null): KodeinProperty<T> = genericInstance(tag)
