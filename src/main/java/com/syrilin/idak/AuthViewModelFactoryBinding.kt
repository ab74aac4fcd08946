/*
 * Builds an AuthViewModelFactory from four dependencies that the Kodein container looks up each
 * time this binding lambda runs.
 */
package com.syrilin.idak

import com.syrilin.idak.common.SessionManager
import com.syrilin.idak.repository.UserRepo
import com.syrilin.idak.ui.authentication.AuthViewModelFactory
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.storage.FirebaseStorage
import org.kodein.di.bindings.NoArgBindingKodein
import org.kodein.di.generic.instance

/**
 * Each instance<T>() call resolves by type, so all four types need bindings in the same container,
 * and the arguments follow the constructor's order.
 */
internal val AuthViewModelFactoryBinding: NoArgBindingKodein<*>.() -> AuthViewModelFactory = {
    AuthViewModelFactory(instance<UserRepo>(), instance<FirebaseAuth>(),  instance<FirebaseStorage>(), instance<SessionManager>())
}
