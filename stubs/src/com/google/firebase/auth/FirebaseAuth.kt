// Stand-in for Firebase Authentication (com.google.firebase.auth): the SDK is not served here and
// its sign-in service cannot be reached. A plain local sign-in: accounts are kept on this machine in
// the app's filesDir (firebase_auth.json), and the signed-in account is remembered across launches.
package com.google.firebase.auth

import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseException
import com.google.firebase.LocalStandInFiles
import org.json.JSONObject
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Creates accounts and signs them in and out. Every call answers with a Task that is already
 * complete; its listeners run on the main thread, as the SDK's do.
 */
class FirebaseAuth private constructor() {

    /**
     * Told of the current state when registered and again on each sign-in and sign-out.
     */
    fun interface AuthStateListener {
        fun onAuthStateChanged(auth: FirebaseAuth)
    }

    private val listeners = CopyOnWriteArrayList<AuthStateListener>()
    private val mainHandler = Handler(Looper.getMainLooper())
    private var cachedUser: FirebaseUser? = null

    /** The whole store: {"current": uid, "accounts": {uid: {...}}}, read on first use. */
    private val store: JSONObject by lazy {
        LocalStandInFiles.readJson(FILE) ?: JSONObject().put(KEY_ACCOUNTS, JSONObject())
    }
    private val accounts get() = store.getJSONObject(KEY_ACCOUNTS)

    val currentUser: FirebaseUser?
        @Synchronized get() {
            val uid = store.str(KEY_CURRENT) ?: return null
            return cachedUser?.takeIf { it.uid == uid } ?: FirebaseUser(this, uid).also { cachedUser = it }
        }

    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> = signIn {
        if (email.isBlank() || password.isEmpty()) throw FirebaseException("An e-mail address and a password are required.")
        if (password.length < MIN_PASSWORD_LENGTH) {
            throw FirebaseException("The password must be at least $MIN_PASSWORD_LENGTH characters long.")
        }
        if (findUid { it.str("email").equals(email.trim(), ignoreCase = true) } != null) {
            throw FirebaseException("The e-mail address is already in use by another account.")
        }
        val uid = newUid()
        accounts.put(uid, JSONObject().put("email", email.trim()).put("password", hash(uid, password)))
        uid
    }

    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> = signIn {
        val uid = findUid { it.str("email").equals(email.trim(), ignoreCase = true) }
            ?: throw FirebaseException("There is no user record corresponding to this e-mail address.")
        if (account(uid).str("password") != hash(uid, password)) {
            throw FirebaseException("The password is invalid or the user does not have a password.")
        }
        uid
    }

    /**
     * Finds the account that [credential] belongs to, or makes one. When the provider's token is a
     * JWT, its sub, email, name and picture claims give the account's identity and profile.
     */
    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> = signIn {
        val token = credential.token ?: throw FirebaseException("The ${credential.provider} credential holds no token.")
        val claims = jwtClaims(token)
        val identity = credential.provider + ":" + (claims?.str("sub") ?: token)
        findUid { it.str("identity") == identity } ?: newUid().also { uid ->
            accounts.put(uid, JSONObject().put("identity", identity)
                .putOpt("email", claims?.str("email"))
                .putOpt("displayName", claims?.str("name"))
                .putOpt("photoUrl", claims?.str("picture")))
        }
    }

    /**
     * No mail is sent from this machine: a known address only has the request logged.
     */
    @Synchronized
    fun sendPasswordResetEmail(email: String): Task<Void> {
        if (findUid { it.str("email").equals(email.trim(), ignoreCase = true) } == null) {
            return Tasks.forException(FirebaseException("There is no user record corresponding to this e-mail address."))
        }
        Log.i(TAG, "Password reset requested for $email")
        return Tasks.forResult<Void>(null)
    }

    @Synchronized
    fun signOut() {
        if (store.remove(KEY_CURRENT) != null) {
            save()
            notifyListeners()
        }
    }

    fun addAuthStateListener(listener: AuthStateListener) {
        listeners.add(listener)
        mainHandler.post { listener.onAuthStateChanged(this) }
    }

    fun removeAuthStateListener(listener: AuthStateListener) {
        listeners.remove(listener)
    }

    @Synchronized
    internal fun account(uid: String): JSONObject = accounts.getJSONObject(uid)

    @Synchronized
    internal fun save() = LocalStandInFiles.writeJson(FILE, store)

    /** Runs [findOrCreate], which gives the uid to sign in or throws; makes it the current user. */
    @Synchronized
    private fun signIn(findOrCreate: () -> String): Task<AuthResult> {
        val uid = try {
            findOrCreate()
        } catch (e: FirebaseException) {
            return Tasks.forException(e)
        }
        store.put(KEY_CURRENT, uid)
        save()
        notifyListeners()
        return Tasks.forResult(AuthResult(currentUser))
    }

    private fun findUid(match: (JSONObject) -> Boolean): String? =
        accounts.keys().asSequence().firstOrNull { match(accounts.getJSONObject(it)) }

    private fun notifyListeners() = listeners.forEach { mainHandler.post { it.onAuthStateChanged(this) } }

    private fun newUid() = UUID.randomUUID().toString().replace("-", "").take(28)

    private fun hash(uid: String, password: String) = MessageDigest.getInstance("SHA-256")
        .digest((uid + password).toByteArray()).joinToString("") { "%02x".format(it) }

    private fun jwtClaims(token: String): JSONObject? = try {
        val parts = token.split(".")
        if (parts.size != 3) null
        else JSONObject(String(Base64.decode(parts[1], Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)))
    } catch (e: Exception) {
        null
    }

    companion object {
        private const val TAG = "FirebaseAuth"
        private const val FILE = "firebase_auth.json"
        private const val KEY_ACCOUNTS = "accounts"
        private const val KEY_CURRENT = "current"
        private const val MIN_PASSWORD_LENGTH = 6
        private val shared by lazy { FirebaseAuth() }

        @JvmStatic
        fun getInstance(): FirebaseAuth = shared
    }
}

/**
 * The outcome of a successful sign-in.
 */
class AuthResult internal constructor(val user: FirebaseUser?)

/** The string under [key], or null when it is missing or JSON null. */
internal fun JSONObject.str(key: String): String? = if (isNull(key)) null else getString(key)
