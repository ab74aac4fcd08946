/*
 * Drives the authentication screens under Robolectric against a freshly reset backend server and
 * Firebase Auth, typing into fields and clicking buttons, then checking the session and what the
 * server stored. assertSignedIn is the common end check for e-mail, Google and Facebook sign-in,
 * while answer plays the provider screens that the sign-in screen starts for a result. Sign-up is
 * followed across its two screens, with the user carried between them as a parcelable extra, and
 * each field check is matched against the exact message shown. The last test covers password reset
 * and profile editing for a user already signed in.
 */
package com.syrilin.idak.account

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.syrilin.idak.R
import com.syrilin.idak.PASSWORD
import com.syrilin.idak.account.AccountSupport.open
import com.syrilin.idak.answer
import com.syrilin.idak.account.AccountSupport.get
import com.syrilin.idak.texts
import com.syrilin.idak.waitUntil
import com.syrilin.idak.common.SessionManager
import com.syrilin.idak.model.User
import com.syrilin.idak.ui.authentication.AuthenticationActivity
import com.syrilin.idak.ui.authentication.EditProfileActivity
import com.syrilin.idak.ui.authentication.ForgotPasswordActivity
import com.syrilin.idak.ui.authentication.SignUp1Activity
import com.syrilin.idak.ui.authentication.SignUp2Activity
import com.syrilin.idak.ui.landing.LandingActivity
import com.facebook.login.LocalLoginActivity
import com.google.android.gms.auth.api.signin.LocalSignInActivity
import com.google.firebase.auth.FirebaseAuth
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.syrilin.idak.signIn
import com.syrilin.idak.newEmail
import com.syrilin.idak.picture

/** Sign-in, sign-up, password reset and profile, against the Firebase Auth stand-in and the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class AuthTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Each test begins with a reset backend and nobody signed in, so users created by earlier
     * tests do not affect the current one.
     */
    @Before
    fun setUp() = AccountSupport.freshBackend()

    private fun signInScreen() = open(AuthenticationActivity::class.java, Intent().putExtra("adType", "main_activity"))

    /**
     * Sets the text of the EditText with the given id on this screen, used for every field entry
     * below.
     */
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** The end step shared by every sign-in: tokens in the session, the user saved on the server, back to the caller. */
    private fun assertSignedIn(screen: Activity, email: String?) {
        // Sign-in finishes the screen only after the Firebase and server calls complete, so every
        // check below waits for that first.
        waitUntil("the sign-in to end") { screen.isFinishing }
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        val session = SessionManager(app)
        // The auth token held in the session must begin with the Firebase uid of the signed-in
        // user.
        assertTrue(session.authToken!!.startsWith(uid))
        assertNotNull(session.deviceId)
        val saved = JSONObject(get("user/userDetails?firebaseId=$uid"))
        // The server copy of the user carries the session's device id as its firebaseToken, which
        // shows the device was registered on sign-in.
        assertEquals(session.deviceId, saved.getString("firebaseToken"))
        // The e-mail is compared only when the caller gives one; null skips that check.
        email?.let { assertEquals(it, saved.getString("email")) }
        assertTrue(saved.getString("profileImageUrl").isNotEmpty())
    }

    @Test
    fun signInWithEmailAndPassword() {
        val email = newEmail()
        // The account is created and then signed out, so only the sign-in screen itself can sign
        // the user back in.
        signIn(email)
        FirebaseAuth.getInstance().signOut()
        val screen = signInScreen()
        screen.type(R.id.etEmail, email)
        screen.type(R.id.etPassword, PASSWORD)
        screen.findViewById<TextView>(R.id.btnEmailSignIn).performClick()
        assertSignedIn(screen, email)
    }

    @Test
    fun signInWithGoogleAndWithFacebook() {
        // Reads the server's user name of whoever is signed in at the time of the call, so each
        // call reflects the latest sign-in.
        fun savedName() = JSONObject(get("user/userDetails?firebaseId=${FirebaseAuth.getInstance().currentUser!!.uid}")).getString("userName")
        val google = signInScreen()
        google.findViewById<TextView>(R.id.btnGoogleSignIn).performClick()
        // Runs the Google sign-in screen with no extra action and hands its result back to the
        // sign-in screen.
        answer(google)
        assertSignedIn(google, LocalSignInActivity.DEFAULT_EMAIL)
        // The Google path must save the fixed user name expected here, while the Facebook path
        // below saves its provider's default name.
        assertEquals("local.user", savedName())

        // Signing out between the two flows makes the Facebook sign-in start with no current user.
        FirebaseAuth.getInstance().signOut()
        val facebook = signInScreen()
        facebook.findViewById<TextView>(R.id.btnFacebookLogIn).performClick()
        answer(facebook)
        assertSignedIn(facebook, LocalLoginActivity.DEFAULT_EMAIL)
        assertEquals(LocalLoginActivity.DEFAULT_NAME, savedName())
    }

    @Test
    fun signInChecksFieldsBeforeAskingFirebase() {
        val screen = signInScreen()
        val error = screen.findViewById<TextView>(R.id.txtErrorMsg)
        // Each case fills both fields and expects one exact message, from both fields empty
        // through a bad format to a five-character password that misses the six-character minimum.
        for ((email, password, message) in listOf(
            Triple("", "", "Enter Email Address and Password"),
            Triple("", PASSWORD, "Enter Email Address"),
            Triple("a@example.com", "", "Enter Password"),
            Triple("not-an-email", PASSWORD, "Enter a Valid Email Address"),
            Triple("a@example.com", "12345", "Password must be at least 6 characters long")
        )) {
            screen.type(R.id.etEmail, email)
            screen.type(R.id.etPassword, password)
            screen.findViewById<TextView>(R.id.btnEmailSignIn).performClick()
            // Waiting rather than asserting at once allows the message to be set after the click
            // returns.
            waitUntil("\"$message\"") { error.text.toString() == message }
        }
        screen.type(R.id.etEmail, "nobody@example.com")
        screen.type(R.id.etPassword, PASSWORD)
        screen.findViewById<TextView>(R.id.btnEmailSignIn).performClick()
        // Firebase's refusal shows in place of the last field message.
        waitUntil("Firebase's refusal") { error.text.isNotBlank() && "6 characters" !in error.text }
        // A refused sign-in keeps the screen open and leaves no current Firebase user.
        assertFalse(screen.isFinishing)
        assertEquals(null, FirebaseAuth.getInstance().currentUser)
    }

    @Test
    fun signUpInTwoStepsKeepsThePhoneNumber() {
        val signIn = signInScreen()
        signIn.findViewById<TextView>(R.id.btnCreateAccount).performClick()
        // Step 1 is opened with the very intent the sign-in screen started, keeping any extras it
        // carries.
        val step1 = open(SignUp1Activity::class.java, shadowOf(signIn).nextStartedActivityForResult.intent)
        val email = newEmail()
        step1.type(R.id.etUserName, "Sunil Fernando")
        // On step 1 the e-mail goes into the field with id etPassword, and that is the value the
        // User extra is checked against below.
        step1.type(R.id.etPassword, email)
        step1.findViewById<View>(R.id.imgProfile).performClick()
        val pick = shadowOf(step1).nextStartedActivityForResult.intent
        // The profile picture arrives as a result of the picker intent, carrying a file URI made
        // by picture.
        shadowOf(step1).receiveResult(pick, Activity.RESULT_OK, Intent().setData(picture("me.png")))
        step1.findViewById<TextView>(R.id.btnSend).performClick()
        val toStep2 = shadowOf(step1).nextStartedActivityForResult.intent
        // Step 1 passes the user on to step 2 as a User parcelable under the "data" extra.
        assertEquals(email, toStep2.getParcelableExtra<User>("data")!!.email)

        val step2 = open(SignUp2Activity::class.java, toStep2)
        step2.type(R.id.etMobileNo, "0771234567")
        step2.type(R.id.etPassword, PASSWORD)
        step2.type(R.id.etConfirmPassword, PASSWORD)
        step2.findViewById<TextView>(R.id.btnSend).performClick()
        waitUntil("sign-up to end") { step2.isFinishing }
        // A completed sign-up finishes step 2 and starts the landing screen.
        assertEquals(LandingActivity::class.java.name, shadowOf(step2).nextStartedActivity.component!!.className)
        val saved = JSONObject(get("user/userDetails?firebaseId=${FirebaseAuth.getInstance().currentUser!!.uid}"))
        assertEquals("Sunil Fernando", saved.getString("userName"))
        assertEquals("0771234567", saved.getString("phoneNumber"))
        // The picked picture was uploaded, as its stored URL contains the profile images path.
        assertTrue(saved.getString("profileImageUrl").contains("/profile_images/"))
    }

    @Test
    fun signUpStepsCheckTheirFields() {
        val step1 = open(SignUp1Activity::class.java)
        step1.type(R.id.etPassword, "not-an-email")
        step1.findViewById<TextView>(R.id.btnSend).performClick()
        // An invalid e-mail shows its message and stops step 1 before any screen is started.
        assertEquals("Please Enter a Valid Email Address.", step1.findViewById<TextView>(R.id.txtErrorMessage).text.toString())
        assertEquals(null, shadowOf(step1).nextStartedActivity)

        val step2 = open(SignUp2Activity::class.java, Intent().putExtra("data", User(email = newEmail())))
        // Each row is phone, password, confirmation and expected message; the last two rows leave
        // the phone empty and still expect only the password message.
        for ((phone, password, confirm, message) in listOf(
            listOf("12345", PASSWORD, PASSWORD, "Please enter valid phone number"),
            listOf("", "12345", "12345", "The password filed must be at least 6 characters."),
            listOf("", PASSWORD, "secret2", "The confirm password confirmation does not match.")
        )) {
            step2.type(R.id.etMobileNo, phone)
            step2.type(R.id.etPassword, password)
            step2.type(R.id.etConfirmPassword, confirm)
            step2.findViewById<TextView>(R.id.btnSend).performClick()
            // The message is searched for among all shown texts, not in one particular view.
            waitUntil("\"$message\"") { message in texts(step2.window.decorView) }
        }
        // None of the rejected attempts created a Firebase account.
        assertEquals(null, FirebaseAuth.getInstance().currentUser)
    }

    @Test
    fun signUpNeedsAUserName() {
        val step1 = open(SignUp1Activity::class.java)
        step1.type(R.id.etPassword, newEmail())
        step1.findViewById<TextView>(R.id.btnSend).performClick()
        // A valid e-mail with no user name is refused with this message and starts nothing.
        assertEquals("Please Enter Username.", step1.findViewById<TextView>(R.id.txtErrorMessage).text.toString())
        assertEquals(null, shadowOf(step1).nextStartedActivity)
    }

    @Test
    fun leavingTheSecondSignUpStepIsNoSuccess() {
        val step1 = open(SignUp1Activity::class.java)
        step1.type(R.id.etUserName, "Sunil Fernando")
        step1.type(R.id.etPassword, newEmail())
        step1.findViewById<TextView>(R.id.btnSend).performClick()
        // Pressing back on step 2 returns a cancelled result to step 1.
        answer(step1) { it.onBackPressed() }
        // Step 1 passes the cancellation on as its own result, and no user exists afterwards.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(step1).resultCode)
        assertEquals(null, FirebaseAuth.getInstance().currentUser)
    }

    @Test
    fun resetPasswordAndEditProfile() {
        val email = newEmail()
        val uid = signIn(email)
        // Seeding the server profile gives the edit screen known old values to load and replace.
        AccountSupport.post("user", JSONObject().put("firebaseId", uid).put("userName", "Old Name").put("phoneNumber", "0711111111"))

        val reset = open(ForgotPasswordActivity::class.java)
        reset.type(R.id.txtemail, email)
        reset.findViewById<TextView>(R.id.btnSend).performClick()
        waitUntil("the reset answer") { "Check your e-mail box" in texts(reset.window.decorView) }

        val edit = open(EditProfileActivity::class.java)
        // Typing only after the saved phone number appears keeps the late-loading profile from
        // overwriting the new values.
        waitUntil("the saved profile") { edit.findViewById<EditText>(R.id.etPhoneNumber).text.toString() == "0711111111" }
        edit.type(R.id.etUserName, "New Name")
        edit.type(R.id.etPhoneNumber, "0772222222")
        edit.findViewById<View>(R.id.btnUploadImage).performClick()
        val pick = shadowOf(edit).nextStartedActivityForResult.intent
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, Intent().setData(picture("new.png")))
        edit.findViewById<TextView>(R.id.btnSave).performClick()
        // Saving finishes the screen only after the upload and server update complete.
        waitUntil("the profile to be saved") { edit.isFinishing }
        val saved = JSONObject(get("user/userDetails?firebaseId=$uid"))
        assertEquals("New Name", saved.getString("userName"))
        assertEquals("0772222222", saved.getString("phoneNumber"))
        assertTrue(saved.getString("profileImageUrl").contains("/profile_images/"))
        // The new name must reach the Firebase user's display name as well as the server record.
        assertEquals("New Name", FirebaseAuth.getInstance().currentUser!!.displayName)
    }
}
