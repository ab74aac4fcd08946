/*
 * Sends a Firebase password-reset e-mail to the address typed into txtemail when btnSend is
 * tapped, and reports the outcome in a Snacky snackbar: success, the task's localized error
 * message, or a warning when the field is empty. The action bar's up button behaves like back.
 */
package com.syrilin.idak.ui.authentication

import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity

import com.syrilin.idak.R
import com.syrilin.idak.common.Helpers
import com.syrilin.idak.customviews.snackymaster.Snacky
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FirebaseAuth
import kotlinx.android.synthetic.main.activity_forgot_password.*

class ForgotPasswordActivity : AppCompatActivity() {

    var auth: FirebaseAuth = FirebaseAuth.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Forgot Password"
        // The non-null assertion throws if the activity's theme provides no action bar, so this
        // screen needs one.
        Helpers.changeSupportActionHomeButton(this, supportActionBar!!)
        auth = FirebaseAuth.getInstance()
        setContentView(R.layout.activity_forgot_password)

        btnSend.setOnClickListener {
            // Only a completely empty field is rejected; any other text, including spaces, is
            // passed to Firebase unchecked.
            if (txtemail.text.toString() != "") {
                auth.sendPasswordResetEmail(txtemail.text.toString()).addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        Snacky.builder()
                                .setActivity(this)
                                .setText("Check your e-mail box")
                                .setDuration(Snackbar.LENGTH_LONG)
                                .success()
                                .show()
                    } else {
                        // This listener is added to a task that has already completed, so it runs
                        // with that task's exception and shows its message.
                        task.addOnFailureListener {
                            Snacky.builder()
                                    .setActivity(this)
                                    .setText(it.localizedMessage)
                                    .setDuration(Snackbar.LENGTH_LONG)
                                    .error()
                                    .show()
                        }
                    }
                }
            }else{
                Snacky.builder()
                        .setActivity(this)
                        .setText("Please enter e-mail address.")
                        .setDuration(Snackbar.LENGTH_LONG)
                        .warning()
                        .show()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Home returns to the previous screen, and the call still falls through to the
            // superclass handler.
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
}
