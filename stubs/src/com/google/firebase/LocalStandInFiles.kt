// Shared by the local stand-ins for Firebase Auth, Storage, Realtime Database and Remote Config
// (stubs/): those SDKs are not served here, so their data is kept in the app's files on this machine.
package com.google.firebase

import android.content.Context
import org.json.JSONObject
import java.io.File
import java.io.InputStream

/**
 * Finds the application context and reads or writes the JSON files that the stand-ins keep under
 * the app's filesDir.
 */
internal object LocalStandInFiles {

    /**
     * The default FirebaseApp's context when one was initialised, else the running Application.
     */
    val context: Context
        get() = try {
            FirebaseApp.getInstance().applicationContext
        } catch (e: IllegalStateException) {
            Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context
        }

    fun file(name: String) = File(context.filesDir, name)

    @Synchronized
    fun readJson(name: String): JSONObject? = file(name).takeIf { it.exists() }?.let { JSONObject(it.readText()) }

    @Synchronized
    fun writeJson(name: String, json: JSONObject) = file(name).writeText(json.toString())

    /**
     * Opens raw resource [name] packaged with the app, or gives null when there is none.
     */
    fun openRaw(name: String): InputStream? {
        val id = context.resources.getIdentifier(name, "raw", context.packageName)
        return if (id == 0) null else context.resources.openRawResource(id)
    }
}
