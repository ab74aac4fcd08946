package com.syrilin.idak.ui.policy

import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.syrilin.idak.R
import com.syrilin.idak.common.Helpers

/**
 * Static terms and conditions screen, opened from the landing drawer and the checkout. Like the
 * about screens, it only sets up the toolbar, shows its text and closes on the up arrow.
 */
open class TermsConditionsActivity : AppCompatActivity() {
    protected open val titleRes = R.string.terms_conditions_title
    protected open val textRes = R.string.terms_conditions_text

    //region Overrides
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_policy)
        findViewById<TextView>(R.id.txtPolicy).setText(textRes)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        Helpers.changeSupportActionHomeButton(this, supportActionBar!!)
        title = getString(titleRes)
    }
    //endregion

    //region Methods
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
    //endregion
}
