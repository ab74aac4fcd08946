/*
 * Runs the sign-in screen for email and password, Google, Facebook, account creation and password
 * reset, handing each sign-in to a view model obtained from an injected factory. Click listeners
 * start each flow, and observers on the view model's error, progress and completion data update
 * the screen or close it. Activity results are routed by request code: Google results go to the
 * view model, and all others go to the Facebook callback manager. The buttonsEnabled flag is set
 * only through showProgress and gates most buttons while a request is running.
 */
package com.syrilin.idak.ui.authentication

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.syrilin.idak.R
import com.bdom.tools.utilitymethods.KeyboardUtils
import com.bdom.tools.utilitymethods.TextValidationUtils
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.common.api.ApiException
import com.google.firebase.analytics.FirebaseAnalytics

import kotlinx.android.synthetic.main.activity_authrntication.*

import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance

class AuthenticationActivity : AppCompatActivity(), KodeinAware {
    override val kodein by closestKodein()
    /**
     * Resolved lazily from the closest Kodein container, so it is first read in onCreate, after
     * the activity has a context.
     */
    private val viewModelFactory : AuthViewModelFactory by instance()

    //Vars
    private val mTag = "AuthenticationActivity"
    private val RC_SIGN_IN = 999
    private val RC_SIGN_UP_CODE = 888

    //Firebase
    private lateinit var firebaseAnalytics: FirebaseAnalytics


    private lateinit var callbackManager : CallbackManager
    private lateinit var viewModel: AuthViewModel
    /**
     * Taken from the launching intent's "adType" extra and passed on to the sign-up screen.
     */
    private var previousActivityType : String? = null
    /**
     * Mirrors the progress state: false while the progress indicator is shown, so repeated taps
     * start no second flow.
     */
    private var buttonsEnabled = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_authrntication)
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(AuthViewModel::class.java)
        // Done right after the view model is created so that googleSignInClient exists before the
        // Google button can be tapped.
        viewModel.configureGoogleAuthentication(this)

        firebaseAnalytics = FirebaseAnalytics.getInstance(this)

        previousActivityType = intent.getStringExtra("adType") ?: "other_activity"

        setUpListeners()
        setUpObservers()
        hideError()

    }

    private fun setUpListeners(){

        // Must exist before onActivityResult runs, because every non-Google result is forwarded to
        // it.
        callbackManager = CallbackManager.Factory.create()
        fb_login_button.setPermissions("email", "public_profile", "user_friends")
        fb_login_button.registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                Log.d(mTag, "facebook:onSuccess:$loginResult")
                viewModel.handleFacebookAccessToken(this@AuthenticationActivity, loginResult.accessToken)
            }

            override fun onCancel() {
                Log.d(mTag, "facebook:onCancel")
            }

            override fun onError(error: FacebookException) {
                Log.d(mTag, "facebook:onError", error)
                displayError(false, false, "Facebook Sign In Failed")
            }
        })


        btnEmailSignIn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Any exception from hiding the keyboard is swallowed so the sign-in attempt still
                // goes ahead.
                try {
                    KeyboardUtils.hideKeyboard(this@AuthenticationActivity)
                } catch (e : Exception){}
                // validate runs only when buttons are enabled, so no error is shown while a
                // request is in progress.
                if (buttonsEnabled && validate()){
                    viewModel.signInWithEmailAndPassword(this@AuthenticationActivity, etEmail.text.toString(), etPassword.text.toString())
                }
            }
        })

        btnCreateAccount.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (buttonsEnabled){
                    // Started for a result so that the return from sign-up closes this screen as
                    // well (see onActivityResult).
                    startActivityForResult(Intent(this@AuthenticationActivity, SignUp1Activity::class.java).putExtra("adType", previousActivityType), RC_SIGN_UP_CODE)
                }
            }
        })

        btnBack.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })

        btnGoogleSignIn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (buttonsEnabled){
                    // Shows progress before launching, which also disables the other buttons until
                    // a result or error resets it.
                    showProgress(true)
                    startGoogleSignInIntent()
                }
            }
        })

        btnForgotPassword.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (buttonsEnabled){
                    this@AuthenticationActivity.startActivity(Intent(this@AuthenticationActivity, ForgotPasswordActivity::class.java))
                }
            }
        })

        btnFacebookLogIn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (buttonsEnabled){
                    // Logging out first means a fresh Facebook login is started each time.
                    LoginManager.getInstance().logOut()
                    // Clicking the Facebook SDK button starts its login, whose result comes back
                    // through the callback registered above.
                    fb_login_button.performClick()
                }
            }
        })
    }

    private fun setUpObservers(){
        viewModel.errorMessage.observe(this, Observer { e ->
            if (e != null){
                // Falls back to "Sign In Failed" when the exception has no message.
                displayError(false, false, e.message ?: "Sign In Failed" )
            }
        })

        viewModel.authFlowCompleted.observe(this, Observer {success ->
            if (success){
                val bundle = Bundle()
                // signInMethod is read from the view model, so it names whichever flow finished.
                bundle.putString(FirebaseAnalytics.Param.METHOD, viewModel.signInMethod)
                bundle.putLong(FirebaseAnalytics.Param.INDEX, 1)
                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle)

                // Closes the screen once the login event has been logged.
                onBackPressed()
            }
        })

        viewModel.showProgress.observe(this, Observer{show ->
            showProgress(show)
        })

    }

    /**
     * The checks run in order and stop at the first failure: "abc" with "12345" reports the
     * invalid email, not the short password. Both fields empty highlights both dividers.
     */
    private fun validate() : Boolean{
        if (etEmail.text.toString() == "" && etPassword.text.toString() == ""){
            displayError(true, true, "Enter Email Address and Password" )
            return false
        } else if (etEmail.text.toString() == ""){
            displayError(true, false, "Enter Email Address" )
            return false
        } else if (etPassword.text.toString() == ""){
            displayError(false, true, "Enter Password" )
            return false
        } else if (!TextValidationUtils.isValidEmail(etEmail.text.toString())){
            displayError(true, false, "Enter a Valid Email Address" )
            return false
        } else if (etPassword.text.toString().length < 6){
            displayError(false, true, "Password must be at least 6 characters long" )
            return false
        }
        return true
    }

    private fun startGoogleSignInIntent(){
        if (viewModel.googleSignInClient != null){
            // The null check above ensures the forced unwrap does not throw here.
            val signInIntent: Intent = viewModel.googleSignInClient?.signInIntent!!
            startActivityForResult(signInIntent, RC_SIGN_IN)
        } else {
            displayError(false, false, "Client not initialized" )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_SIGN_IN) {

            try {
                val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                // getResult throws ApiException on a failed or cancelled sign-in, which the catch
                // turns into a generic error message.
                val account = task.getResult(ApiException::class.java)
                if (account != null){
                    viewModel.firebaseAuthWithGoogle(this,account)
                } else {
                    displayError(false, false, "Google Sign in Failed Account not found" )
                }
            } catch (e: java.lang.Exception) {
                displayError(false, false, "Google Sign in Failed" )
            }

        } else {
            // The sign-up request code also lands here before the check below closes the screen.
            callbackManager.onActivityResult(requestCode, resultCode, data)
        }

        // Closes this screen whenever sign-up returns, whatever its result code.
        if (requestCode == RC_SIGN_UP_CODE){
            onBackPressed()
        }
    }



    private fun showProgress(show: Boolean){
        // The single place that toggles buttonsEnabled, so every path that shows or hides progress
        // also locks or unlocks the buttons.
        buttonsEnabled = !show
        if (show){
            progressIndicator.visibility = View.VISIBLE
        }  else {
            progressIndicator.visibility = View.GONE
        }
    }

    private fun displayError(dividerEmailError: Boolean, dividerPasswordError: Boolean, errorMsg : String) {
        // Stops progress first so that the buttons are usable again after any failure.
        showProgress(false)
        // Clears earlier highlights so that only the dividers named in this call are coloured.
        hideError()
        if (dividerEmailError) dividerEmail.setBackgroundColor(ContextCompat.getColor(this, R.color.sunsetOrange))
        if (dividerPasswordError) dividerPassword.setBackgroundColor(ContextCompat.getColor(this, R.color.sunsetOrange))
        txtErrorMsg.visibility = View.VISIBLE
        txtErrorMsg.text = errorMsg
    }

    /**
     * Called at startup and before each error, leaving both dividers transparent and the message
     * hidden.
     */
    private fun hideError(){
        dividerEmail.setBackgroundColor(ContextCompat.getColor(this, R.color.divider_color_transparent))
        dividerPassword.setBackgroundColor(ContextCompat.getColor(this, R.color.divider_color_transparent))
        txtErrorMsg.text = ""
        txtErrorMsg.visibility = View.GONE
    }
}
