/*
 * Hands Kodein the FirebaseAuth instance of the default Firebase app and does not use the binding
 * context.
 */
package com.syrilin.idak

import com.google.firebase.auth.FirebaseAuth
import org.kodein.di.bindings.NoArgSimpleBindingKodein

internal object FirebaseAuthProvider : (NoArgSimpleBindingKodein<*>) -> FirebaseAuth {
    override fun invoke(binding: NoArgSimpleBindingKodein<*>) = FirebaseAuth.getInstance()
}
