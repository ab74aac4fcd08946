/*
 * Builds the authentication view model with the repository, Firebase auth and storage, session
 * manager and main dispatcher, so the activity can get it from a view model provider.
 */
package com.syrilin.idak.ui.authentication

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.syrilin.idak.common.SessionManager
import com.syrilin.idak.repository.UserRepo
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.storage.FirebaseStorage

import kotlinx.coroutines.Dispatchers

class AuthViewModelFactory (private val userRepo: UserRepo,
                            private val auth: FirebaseAuth,
                            private val storage: FirebaseStorage,
                            private val sessionManager: SessionManager) : ViewModelProvider.NewInstanceFactory(){

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        // Ignores modelClass and always returns an AuthViewModel, so the cast only holds when that
        // class is requested.
        return AuthViewModel(userRepo, auth, storage, sessionManager, Dispatchers.Main) as T
    }
}
