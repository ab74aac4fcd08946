/*
 * Hands Kodein the FirebaseStorage instance of the default Firebase app and ignores the binding
 * context passed in.
 */
package com.syrilin.idak

import com.google.firebase.storage.FirebaseStorage
import org.kodein.di.bindings.NoArgSimpleBindingKodein

internal object FirebaseStorageProvider : (NoArgSimpleBindingKodein<*>) -> FirebaseStorage {
    override fun invoke(binding: NoArgSimpleBindingKodein<*>) = FirebaseStorage.getInstance()
}
