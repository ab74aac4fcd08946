// Stand-in for Cloud Storage for Firebase (com.google.firebase.storage): the SDK is not served here
// and its bucket cannot be reached. The bucket is a folder on this machine (the app's
// filesDir/storage), and download URLs are file:// URIs that Glide and Picasso can open.
package com.google.firebase.storage

import com.google.firebase.LocalStandInFiles
import java.io.File

/**
 * The local bucket. On first use it is given the objects the project's bucket holds without the
 * app uploading them, each copied from a raw resource packaged in stubs/res.
 */
class FirebaseStorage private constructor() {

    internal val root: File by lazy {
        File(LocalStandInFiles.context.filesDir, "storage").also { root ->
            PRESET_OBJECTS.forEach { (path, raw) ->
                val file = File(root, path)
                if (!file.exists()) LocalStandInFiles.openRaw(raw)?.use { input ->
                    file.parentFile?.mkdirs()
                    file.outputStream().use { input.copyTo(it) }
                }
            }
        }
    }

    val reference: StorageReference get() = StorageReference(this, "")

    companion object {
        /** Bucket path to raw resource: the default profile icon that AuthViewModel reads. */
        private val PRESET_OBJECTS = mapOf("Default_icons/user.png" to "firebase_storage_default_user_icon")
        private val shared by lazy { FirebaseStorage() }

        @JvmStatic
        fun getInstance(): FirebaseStorage = shared
    }
}
