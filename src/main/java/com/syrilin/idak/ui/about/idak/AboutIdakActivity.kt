/*
 * Shows a fixed screen from the activity_about_idak layout with an up arrow in the action bar, and
 * tapping that arrow takes the same path as the system back key.
 */
package com.syrilin.idak.ui.about.idak

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.syrilin.idak.R
import com.syrilin.idak.common.Helpers

class AboutIdakActivity: AppCompatActivity() {
    //region Overrides
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_idak)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        Helpers.changeSupportActionHomeButton(this, supportActionBar!!)
        title = "About idak"
    }
    //endregion

    //region Methods
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // After going back, the home item still falls through to super, so the returned value
            // is whatever the base class reports.
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
    //endregion
}
