package com.syrilin.idak

import com.syrilin.idak.common.SessionManager

import org.kodein.di.bindings.NoArgSimpleBindingKodein

/**
 * Built from the outer application, so this provider must be created with that application
 * instance.
 */
class SessionManagerProvider(private val application: IdakApplzication) : (NoArgSimpleBindingKodein<*>) -> SessionManager {

    override fun invoke(di: NoArgSimpleBindingKodein<*>): SessionManager {
        // The session manager uses the application's own context, not one from the container
        return SessionManager(application.appContext)
    }
}
