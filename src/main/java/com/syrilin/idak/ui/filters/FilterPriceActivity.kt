/*
 * Lets the user edit a price range and hands it back to the caller. The activity reads a minimum
 * and maximum from the launching intent's extras "title1" and "title2" and shows them in two
 * EditTexts. When the user taps the done menu item, it reads both fields again and validates them.
 * Valid values are returned with RESULT_OK under the same two keys, and the activity then
 * finishes. Invalid values show a warning snackbar and leave the screen open.
 */
package com.syrilin.idak.ui.filters

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText

import androidx.appcompat.app.AppCompatActivity

import com.syrilin.idak.R
import com.syrilin.idak.common.Helpers
import com.syrilin.idak.customviews.snackymaster.Snacky
import com.bdom.tools.utilitymethods.KeyboardUtils
import com.google.android.material.snackbar.Snackbar

class FilterPriceActivity : AppCompatActivity() {

    private var minValue = 0
    private var maxValue = 0
    private var filter_maximum_value = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filter_price)

        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        Helpers.changeSupportActionHomeButton(this, supportActionBar!!)
        supportActionBar?.title = "Price Range"

        // The `!!` throws if the activity was started with no extras at all; getInt gives 0 for a
        // key that is missing.
        minValue = intent.extras!!.getInt("title1")
        maxValue = intent.extras!!.getInt("title2")

        filter_maximum_value = resources.getInteger(R.integer.filter_rangebar_max)
        setMinMaxValue()
    }

    private fun validateFields(): Boolean {

        var valid = true

        // Only one rule is reported at a time, and the ordering check comes first. For min 3000
        // and max 2500, only the ordering message shows. For min 500 and max 1500, the first check
        // passes and the second fails because 1500 < 2000. Equal values, or min 0 with max 2000,
        // pass both checks.
        if (minValue > maxValue) {
            try {
                // The snackbar sits in `finally`, so the warning still appears if hiding the
                // keyboard throws.
                KeyboardUtils.hideKeyboard(this@FilterPriceActivity)
            } catch (ignored: Exception) {

            } finally {
                Snacky.builder()
                        .setActivity(this@FilterPriceActivity)
                        .setText("Minimum values must be less than maximum value.")
                        .setDuration(Snackbar.LENGTH_LONG)
                        .warning()
                        .show()
            }

            valid = false
        } else if (maxValue < 2000) {
            try {
                KeyboardUtils.hideKeyboard(this@FilterPriceActivity)
            } catch (ignored: Exception) {

            } finally {
                Snacky.builder()
                        .setActivity(this@FilterPriceActivity)
                        .setText("Maximum Price must be more than 2000.")
                        .setDuration(Snackbar.LENGTH_LONG)
                        .warning()
                        .show()
            }
            valid = false
        }

        return valid

    }

    private fun setMinMaxValue() {

        val mTextViewMin = findViewById<EditText>(R.id.textViewMinPrice)
        mTextViewMin.setText(minValue.toString())

        val mTextViewMax = findViewById<EditText>(R.id.textViewMaxPrice)
        mTextViewMax.setText(maxValue.toString())
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.ad_data_menu, menu)
        return super.onCreateOptionsMenu(menu)

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // No result is set on this path, so the caller receives Android's default
                // RESULT_CANCELED.
                onBackPressed()
            }

            R.id.done -> {
                val textViewMin = findViewById<EditText>(R.id.textViewMinPrice)
                // An empty field counts as 0, which the validation below then reports.
                minValue = textViewMin.text.toString().toIntOrNull() ?: 0
                val textViewMax = findViewById<EditText>(R.id.textViewMaxPrice)
                maxValue = textViewMax.text.toString().toIntOrNull() ?: 0

                val isValid = validateFields()

                // When validation fails, the fields keep what the user typed so it can be
                // corrected.
                if (isValid) {
                    val resultIntent = Intent()
                    resultIntent.putExtra("title1", minValue)
                    resultIntent.putExtra("title2", maxValue)
                    setResult(Activity.RESULT_OK, resultIntent)
                    finish()
                }

            }
        }
        // super is called for every item, including the ones already handled above.
        return super.onOptionsItemSelected(item)

    }

}
