// Stand-in for Firebase Realtime Database (com.google.firebase.database): the SDK is not served here.
// A reference names one node of the local tree kept by FirebaseDatabase.
package com.google.firebase.database

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.json.JSONArray
import org.json.JSONObject
import java.lang.reflect.Modifier
import java.util.Random

/**
 * Points at the node under the keys of [path].
 */
class DatabaseReference internal constructor(private val database: FirebaseDatabase, private val path: List<String>) {

    /** [pathString] may hold several keys separated by slashes. */
    fun child(pathString: String) = DatabaseReference(database, path + pathString.split("/").filter { it.isNotEmpty() })

    /** A child under a new key that sorts after the keys pushed before it. */
    fun push() = child(newPushKey())

    /**
     * Stores [value] at this node, replacing what was there; null removes the node. Objects are
     * stored by their fields, lists as arrays.
     */
    fun setValue(value: Any?): Task<Void> {
        synchronized(database) {
            if (path.isEmpty()) throw IllegalArgumentException("The root cannot be replaced")
            var node = database.root
            path.dropLast(1).forEach { key ->
                node = node.optJSONObject(key) ?: JSONObject().also { node.put(key, it) }
            }
            node.put(path.last(), toJson(value))
            database.save()
        }
        return Tasks.forResult<Void>(null)
    }

    private fun toJson(value: Any?): Any? = when (value) {
        null -> null
        is String, is Boolean, is Number -> value
        is Iterable<*> -> JSONArray().apply { value.forEach { put(toJson(it)) } }
        else -> JSONObject().apply {
            generateSequence<Class<*>>(value.javaClass) { it.superclass }.takeWhile { it != Any::class.java }
                .flatMap { it.declaredFields.asSequence() }
                .filter { !Modifier.isStatic(it.modifiers) && !Modifier.isTransient(it.modifiers) && !it.isSynthetic && '$' !in it.name }
                .forEach { field -> field.isAccessible = true; put(field.name, toJson(field.get(value))) }
        }
    }

    private companion object {
        /** In ASCII order, so keys compare as their numbers do. */
        private const val KEY_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz"
        private val random = Random()
        private var count = 0L

        /** Eight characters of time and four of a running count keep the order; eight random ones follow. */
        @Synchronized
        fun newPushKey() = encode(System.currentTimeMillis(), 8) + encode(count++, 4) +
            (1..8).map { KEY_CHARS[random.nextInt(64)] }.joinToString("")

        private fun encode(number: Long, length: Int) =
            (length - 1 downTo 0).map { KEY_CHARS[((number shr (6 * it)) and 63).toInt()] }.joinToString("")
    }
}
