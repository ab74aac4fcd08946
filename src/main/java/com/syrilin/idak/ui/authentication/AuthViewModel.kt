/*
 * Signs users up or in through Firebase Auth with email and password, Google or Facebook, then
 * finishes every sign-in with one chain of callbacks. The chain resolves a profile image link,
 * writes the display name and photo to the Firebase profile, stores an ID token and a device token
 * in the session, and saves the user through the repository. Each step starts the next one only
 * from its success callback, so the order is fixed. Failures post the exception to errorMessage,
 * and most of them also clear showProgress. The UI sees results only through LiveData:
 * authFlowCompleted becomes true after the save, and userData holds a fetched user.
 */
package com.syrilin.idak.ui.authentication

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.syrilin.idak.R
import com.syrilin.idak.common.BaseViewModel
import com.syrilin.idak.common.ResultWrapper
import com.syrilin.idak.common.SessionManager
import com.syrilin.idak.model.User
import com.syrilin.idak.repository.UserRepo
import com.facebook.AccessToken
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GetTokenResult
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.auth.UserProfileChangeRequest
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.google.firebase.storage.FirebaseStorage

import java.util.UUID

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.launch

class AuthViewModel(
    private val userRepo: UserRepo,
    private val auth: FirebaseAuth,
    private val storage: FirebaseStorage,
    private val sessionManager: SessionManager,
    uiContext: CoroutineContext
) : BaseViewModel(uiContext) {

    private val mTag = "AuthViewModel"
    private val errorMessageState = MutableLiveData<Exception>()
    private val authFlowCompletedState = MutableLiveData<Boolean>()
    private val showProgressState = MutableLiveData<Boolean>()
    private val userDataState = MutableLiveData<User>()
    val errorMessage: LiveData<Exception> get() = errorMessageState
    /**
     * Only errorMessage is narrowed to LiveData; this getter and the next two have inferred
     * MutableLiveData types.
     */
    val authFlowCompleted get() = authFlowCompletedState
    val showProgress get() = showProgressState
    val userData get() = userDataState
    /**
     * Stays null until configureGoogleAuthentication has run.
     */
    var googleSignInClient: GoogleSignInClient? = null
    /**
     * Holds the provider of the last successful sign-in and is set before the profile chain
     * starts; it stays "Email" if no sign-in has completed.
     */
    var signInMethod: String = "Email"

    /**
     * A new account goes straight to the image step instead of onAuthComplete, so the fields the
     * caller filled in on user are the ones saved.
     */
    fun createUserWithEmailAndPassword(activity: Activity, user: User, password: String) {
        showProgressState.value = true
        auth.createUserWithEmailAndPassword(user.email.orEmpty(), password)
                .addOnCompleteListener(activity) { task ->
                    if (task.isSuccessful) {
                        signInMethod = "Email"
                        uploadProfileImageToFirebase(activity, user)
                    } else {
                        showProgressState.value = false
                        errorMessageState.value = task.exception
                    }
                }
    }

    private fun uploadProfileImageToFirebase(activity: Activity, user: User) {
        // The non-null assertion relies on both callers running only after Firebase has signed a
        // user in.
        user.firebaseId = auth.currentUser!!.uid
        // A phone number typed at sign-up is kept; otherwise the account's own number is used.
        user.phoneNumber = user.phoneNumber ?: auth.currentUser?.phoneNumber
        // An empty phone number is stored as null, so "" and a missing number end up the same in
        // the saved record.
        if ((user.phoneNumber.isNullOrEmpty())) {
            user.phoneNumber = null
        }
        // Both a real null and the text "null" count as "no image chosen" and fall through to the
        // default image.
        if (user.profileImageUrl != null && user.profileImageUrl != "null") {
            val profileImageUrl = user.profileImageUrl!!
            // A random UUID name gives each upload its own storage object, so two users picking
            // files with the same name do not overwrite each other.
            val reference = storage.reference.child("profile_images/${UUID.randomUUID()}")

            // Rethrowing the upload error fails the chained task, so the completion listener below
            // reports it. If the upload fails with no exception, the code still goes on to ask for
            // the download URL.
            reference.putFile(Uri.parse(profileImageUrl)).continueWithTask { task ->
                if (!task.isSuccessful) {
                    task.exception?.let {
                        throw it
                    }
                }
                reference.downloadUrl
            }.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    val downloadUri = task.result
                    updateUserProfileInfo(activity, user, downloadUri)
                } else {
                    showProgressState.value = false
                    errorMessageState.value = task.exception
                }
            }
        } else {
            // Use the default profile image
            val storageRef = storage.reference.child("/Default_icons/user.png")
            // All users without their own image get the download link of this one shared file.
            storageRef.downloadUrl.addOnSuccessListener { uri ->
                updateUserProfileInfo(activity, user, uri!!)
            }.addOnFailureListener {
                showProgressState.value = false
                errorMessageState.value = it
            }
        }
    }

    /**
     * The photo is set only when imgUri is non-null; otherwise only the display name changes and
     * the existing Firebase photo stays.
     */
    fun updateUserProfileInfo(activity: Activity, user: User, imgUri: Uri?) {
        val profileUpdates = if (imgUri != null) {
            UserProfileChangeRequest.Builder()
                    .setPhotoUri(imgUri)
                    .setDisplayName(user.userName).build()
        } else {
            UserProfileChangeRequest.Builder()
                    .setDisplayName(user.userName).build()
        }

        // With no signed-in user the safe calls skip the whole update, and nothing is posted to
        // any LiveData.
        auth.currentUser?.updateProfile(profileUpdates)
                ?.addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        if (imgUri != null) {
                            // The local or provider Uri is replaced by the final link, so the
                            // saved record holds the URL that updateProfile just accepted.
                            user.profileImageUrl = imgUri.toString()
                        }
                        getUserDeviceToken(activity, user)
                    } else {
                        showProgressState.value = false
                        errorMessageState.value = task.exception
                    }
                }?.addOnFailureListener {
                    showProgressState.value = false
                    errorMessageState.value = it
                }

    }

    /**
     * A successful sign-in goes through onAuthComplete, which rebuilds the User from the Firebase
     * account rather than from caller input.
     */
    fun signInWithEmailAndPassword(activity: Activity, email: String, password: String) {
        showProgressState.value = true
        auth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(activity) { task ->
                    if (task.isSuccessful) {
                        signInMethod = "Email"
                        onAuthComplete(activity)
                    } else {
                        showProgressState.value = false
                        errorMessageState.value = task.exception
                    }
                }
    }

    /**
     * This path never sets showProgress, and a failure posts only the error.
     */
    fun firebaseAuthWithGoogle(activity: Activity, acct: GoogleSignInAccount) {
        Log.d(mTag, "firebaseAuthWithGoogle:" + acct.id!!)

        // Only the Google ID token is passed; the access token argument is null.
        val credential = GoogleAuthProvider.getCredential(acct.idToken, null)
        auth.signInWithCredential(credential)
                .addOnCompleteListener(activity) { task ->
                    if (task.isSuccessful) {
                        signInMethod = "Google"
                        Log.d(mTag, "signInWithCredential:success")
                        onAuthComplete(activity)
                    } else {
                        errorMessageState.value = task.exception
                    }
                }
    }

    /**
     * This must run before googleSignInClient is used. Requesting the ID token with the web client
     * id is what fills acct.idToken for firebaseAuthWithGoogle.
     */
    fun configureGoogleAuthentication(context: Context) {
        // Configure Google Sign In
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(context.getString(R.string.default_web_client_id))
                .requestEmail()
                .build()
        googleSignInClient = GoogleSignIn.getClient(context, gso)
    }

    fun handleFacebookAccessToken(activity: Activity, token: AccessToken) {
        Log.d(mTag, "handleFacebookAccessToken:$token")

        val credential = FacebookAuthProvider.getCredential(token.token)
        auth.signInWithCredential(credential)
                .addOnCompleteListener(activity) { task ->
                    if (task.isSuccessful) {
                        signInMethod = "Facebook"
                        onAuthComplete(activity)
                    } else {
                        errorMessageState.value = task.exception
                    }
                }
    }

    private fun onAuthComplete(activity: Activity) {
        val user = User()

        user.firebaseId = auth.currentUser?.uid!!
        user.email = auth.currentUser?.email
        user.userName = auth.currentUser?.displayName
        if (user.userName == null) user.userName = auth.currentUser?.email

        // A provider photo is reused as is. Without one, uploadProfileImageToFirebase chooses its
        // branch from the new User's profileImageUrl.
        if (auth.currentUser?.photoUrl != null) {
            updateUserProfileInfo(activity, user, auth.currentUser?.photoUrl)
        } else {
            uploadProfileImageToFirebase(activity, user)
        }

    }

    /**
     * getIdToken(true) forces a fresh ID token, which becomes sessionManager.authToken. The
     * instance ID token then becomes both the session deviceId and user.firebaseToken before the
     * save. The current user is read from FirebaseAuth.getInstance(), not from the injected auth.
     */
    private fun getUserDeviceToken(activity: Activity, user: User) {
        val currentUser = FirebaseAuth.getInstance().currentUser
        currentUser!!.getIdToken(true)
                .addOnCompleteListener(object : OnCompleteListener<GetTokenResult> {
                    override fun onComplete(task: Task<GetTokenResult>) {
                        if (task.isSuccessful) {
                            val userToken = task.result!!.token!!
                            sessionManager.authToken = userToken
                            val instanceId = FirebaseInstanceId.getInstance()
                            instanceId.instanceId
                                    .addOnSuccessListener(activity, object : OnSuccessListener<InstanceIdResult> {
                                        override fun onSuccess(instanceIdResult: InstanceIdResult) {
                                            val newToken = instanceIdResult.token
                                            Log.e("newToken", "Device token received")
                                            sessionManager.deviceId = newToken
                                            user.firebaseToken = newToken
                                            createUser(user)
                                        }
                                    })
                                    .addOnFailureListener {
                                        showProgressState.value = false
                                        errorMessageState.value = it
                                    }
                        } else {
                            errorMessageState.value = task.exception
                            showProgressState.value = false
                        }
                    }
                })
    }

    /**
     * Runs in a coroutine launched on this view model. On success the saved user becomes the
     * session user, and authFlowCompleted then signals the UI to move on.
     */
    private fun createUser(user: User) = launch {
        when (val response = userRepo.saveUser(user)) {
            is ResultWrapper.Value -> if (response.value != null) {
                // The saved user is kept in the session; checkout reads its phone number from it.
                sessionManager.userSession = response.value
                authFlowCompletedState.value = true
                showProgressState.value = false
            }
            is ResultWrapper.Error -> {
                errorMessageState.value = response.error
                showProgressState.value = false
            }
        }
    }

    /**
     * Loads one user by Firebase id into userData. As in createUser, a null result leaves
     * showProgress set to true.
     */
    fun getUserDetails(firebaseId: String) = launch {
        showProgressState.value = true
        when (val response = userRepo.getUser(firebaseId)) {
            is ResultWrapper.Value -> if (response.value != null) {
                userDataState.value = response.value
                showProgressState.value = false
            }
            is ResultWrapper.Error -> {
                errorMessageState.value = response.error
                showProgressState.value = false
            }
        }
    }

}
