/*
 * Edits a single contact email address. The incoming "data" string pre-fills the field, and a
 * TextWatcher mirrors every edit into contactEmail. On the done action the value must be non-empty
 * and match Android's EMAIL_ADDRESS pattern. If so, it is returned as the "data" extra with
 * RESULT_OK and the screen closes; otherwise one of two warnings explains which check failed.
 */
package com.syrilin.idak.ui.addListing

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Patterns
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.syrilin.idak.R
import com.syrilin.idak.common.Helpers
import com.syrilin.idak.customviews.snackymaster.Snacky
import com.google.android.material.snackbar.Snackbar
import kotlinx.android.synthetic.main.activity_ad_email.*

class AdEmailActivity : AppCompatActivity() {

    // Holds the current text of the field; after onCreate it is never null, starting as the
    // incoming value or "".
    var contactEmail: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ad_email)

        supportActionBar?.setHomeButtonEnabled(true)//for back button
        supportActionBar?.setDisplayHomeAsUpEnabled(true)//for back button
        Helpers.changeSupportActionHomeButton(this, supportActionBar!!)
        title = "Email"

        contactEmail = intent.getStringExtra("data")

        if (contactEmail != null) {
            // The prefill happens before the watcher is attached, so it does not trigger the
            // watcher, and contactEmail already holds the same value.
            etContatctEmail.setText(contactEmail)
        } else {
            contactEmail = ""
        }
        etContatctEmail.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // Runs after each edit, so contactEmail always matches what the field shows when
                // done is pressed.
                contactEmail = editable!!.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val menuInflater: MenuInflater = this.menuInflater
        menuInflater.inflate(R.menu.ad_data_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
            R.id.done -> {
                // The emptiness check comes first so an empty field gets the "required" message
                // rather than the format message.
                if (!contactEmail.isNullOrEmpty()) {
                    if (isValidEmail(contactEmail!!)) {
                        val intent = Intent()
                        intent.putExtra("data", contactEmail)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    } else {
                        Snacky.builder()
                                .setActivity(this@AdEmailActivity)
                                .setText(getString(R.string.email_validation))
                                .setDuration(Snackbar.LENGTH_LONG)
                                .warning()
                                .show()
                    }
                } else {
                    Snacky.builder()
                            .setActivity(this@AdEmailActivity)
                            .setText(getString(R.string.email_required))
                            .setDuration(Snackbar.LENGTH_LONG)
                            .warning()
                            .show()
                }
            }
        }
        // The superclass result is returned for every item, including the handled ones.
        return super.onOptionsItemSelected(item)
    }

    // matches() requires the whole string to fit the pattern, so leading or trailing spaces make
    // the address invalid.
    private fun isValidEmail(target: String): Boolean {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches()
    }
}
