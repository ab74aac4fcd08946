/*
 * Second sign-up step: it receives a partly filled User through the intent, collects a phone
 * number and a password, checks them, and asks AuthViewModel to create the account. The button
 * handler starts the request. The view model's LiveData drives everything after that: showProgress
 * toggles the loading views and blocks repeat taps, errorMessage shows an error snackbar, and
 * authFlowCompleted ends the screen. On completion the screen either returns RESULT_OK to its
 * caller or opens the landing screen, depending on the "adType" extra.
 */
package com.syrilin.idak.ui.authentication

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.syrilin.idak.R
import com.syrilin.idak.changeVisibility
import com.syrilin.idak.common.Helpers
import com.syrilin.idak.customviews.snackymaster.Snacky
import com.syrilin.idak.model.User
import com.syrilin.idak.ui.landing.LandingActivity
import com.google.android.material.snackbar.Snackbar

import kotlinx.android.synthetic.main.activity_sign_up2.*

import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance

class SignUp2Activity : AppCompatActivity(), KodeinAware {

    override val kodein by closestKodein()
    private val viewModelFactory: AuthViewModelFactory by instance()

    /**
     * Mirrors the last showProgress value, so taps are ignored while a request is running.
     */
    private var isExecutingTask: Boolean = false
    private lateinit var user: User
    private lateinit var viewModel: AuthViewModel
    /**
     * The value "other_activity" makes completion return a result instead of opening
     * LandingActivity.
     */
    private var previousActivityType: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up2)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = ""
        // The !! requires a theme with an action bar, or onCreate throws.
        Helpers.changeSupportActionHomeButton(this, supportActionBar!!)
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(AuthViewModel::class.java)
        // The caller must put a parcelable User under "data". Without it, the !! throws before any
        // listener is set up.
        user = intent.getParcelableExtra("data")!!
        // A missing extra falls back to "other_activity", so by default the screen hands its
        // result back.
        previousActivityType = intent.getStringExtra("adType") ?: "other_activity"
        setUpClickListeners()
        setUpObservers()
    }

    private fun setUpClickListeners() {
        btnSend.setOnClickListener {
            hideKeyboard()
            // Both guards must pass. Validation failures show a warning and leave the user
            // unchanged.
            if (!isExecutingTask) {
                if (verifyData()) {
                    // An empty phone field passes validation, so phoneNumber can be set to "".
                    user.phoneNumber = etMobileNo.text.toString()
                    // The confirm field is sent as the password. That is safe only because
                    // verifyData has just checked that it equals etPassword.
                    viewModel.createUserWithEmailAndPassword(
                        this,
                        user,
                        etConfirmPassword.text.toString()
                    )
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        // Home is handled by onBackPressed, but the call still returns the superclass result.
        return super.onOptionsItemSelected(item)
    }

    private fun setUpObservers() {
        viewModel.showProgress.observe(this, Observer {
            isExecutingTask = it
            startLoadingView(it)
        })
        viewModel.authFlowCompleted.observe(this, Observer {
            if (it) {
                // When opened from another screen, hand the result back instead of opening the landing screen
                if (previousActivityType == "other_activity") {
                    val intent = Intent()
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                } else {
                    val intent = Intent(this@SignUp2Activity, LandingActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            }
        })
        viewModel.errorMessage.observe(this, Observer {
            // Null values are skipped. An error with no message falls back to "Sign In Failed".
            if (it != null) {
                Snacky.builder()
                    .setActivity(this)
                    .setText(it.message ?: "Sign In Failed")
                    .setDuration(Snackbar.LENGTH_LONG)
                    .error()
                    .show()
            }
        })
    }

    /**
     * Checks run in order and stop at the first failure, each with its own warning. For example,
     * "12345" fails the phone check, while an empty phone field moves on to the password checks. A
     * password of "abc" fails the length check.
     */
    private fun verifyData(): Boolean {
        when {
            etMobileNo.text.toString() != "" && etMobileNo.text.toString().length < 10 -> {
                Snacky.builder()
                    .setActivity(this)
                    .setText("Please enter valid phone number")
                    .setDuration(Snackbar.LENGTH_LONG)
                    .warning()
                    .show()
                return false
            }
            etPassword.text.toString() == "" -> {
                Snacky.builder()
                    .setActivity(this)
                    .setText("Please enter password.")
                    .setDuration(Snackbar.LENGTH_LONG)
                    .warning()
                    .show()
                return false
            }
            etPassword.text.toString().length < 6 -> {
                Snacky.builder()
                    .setActivity(this)
                    .setText("The password filed must be at least 6 characters.")
                    .setDuration(Snackbar.LENGTH_LONG)
                    .warning()
                    .show()
                return false
            }
            etPassword.text.toString() != etConfirmPassword.text.toString() -> {
                Snacky.builder()
                    .setActivity(this)
                    .setText("The confirm password confirmation does not match.")
                    .setDuration(Snackbar.LENGTH_LONG)
                    .warning()
                    .show()
                return false
            }
        }
        return true
    }

    private fun hideKeyboard() {
        val inputMethodManager: InputMethodManager =
            (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        // Uses the decor view's token so the keyboard hides whichever field has focus.
        inputMethodManager.hideSoftInputFromWindow(this@SignUp2Activity.window.decorView.windowToken, 0)
    }

    /**
     * Shows or hides the progress bar and both click-blocking views together.
     */
    private fun startLoadingView(processing: Boolean) {
        progressBar.changeVisibility(processing)
        clickOverlay.changeVisibility(processing)
        clickShield.changeVisibility(processing)
    }
}
