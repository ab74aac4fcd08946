// Stand-in for Firebase Realtime Database (com.google.firebase.database): the SDK is not served here
// and its server cannot be reached. The tree is kept on this machine, in memory and in the app's
// filesDir (firebase_database.json), written after every change.
package com.google.firebase.database

import com.google.firebase.LocalStandInFiles
import org.json.JSONObject

/**
 * Holds the local tree that every [DatabaseReference] writes into.
 */
class FirebaseDatabase private constructor() {

    internal val root: JSONObject by lazy { LocalStandInFiles.readJson(FILE) ?: JSONObject() }

    val reference: DatabaseReference get() = DatabaseReference(this, emptyList())

    @Synchronized
    internal fun save() = LocalStandInFiles.writeJson(FILE, root)

    companion object {
        private const val FILE = "firebase_database.json"
        private val shared by lazy { FirebaseDatabase() }

        @JvmStatic
        fun getInstance(): FirebaseDatabase = shared
    }
}
