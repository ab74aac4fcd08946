package com.syrilin.idak.ui.about.developer

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.syrilin.idak.R
import com.syrilin.idak.common.Helpers

/**
 * Static screen about the app's developer, opened from the landing drawer. Like the about screen,
 * it only sets up the toolbar and closes on the up arrow.
 */
class AboutDeveloperActivity : AppCompatActivity() {
    //region Overrides
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_developer)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        Helpers.changeSupportActionHomeButton(this, supportActionBar!!)
        title = getString(R.string.about_developer_title)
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
