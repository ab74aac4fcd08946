/*
 * Shows the description of a promo banner passed in through the launching intent, titled "Coupon
 * Code", under an action bar whose home button is restyled by a helper and leads back.
 */
package com.syrilin.idak.ui.monetization.checkout

import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity

import com.syrilin.idak.R
import com.syrilin.idak.common.Helpers

class PromoBannerDescActivity : AppCompatActivity() {
    private lateinit var promoBanner: PromoBanner
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_promo_banner_desc)
        supportActionBar?.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = "Coupon Code"
        Helpers.changeSupportActionHomeButton(this, supportActionBar!!)
        // The intent must carry a parcelable under the "data" key; the non-null assertion throws
        // before any text is shown if it is absent.
        promoBanner = intent.getParcelableExtra("data")!!

        findViewById<TextView>(R.id.txtPromoCodeDesc).text = promoBanner.description
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Home is handled as a back press, yet the call still falls through to the superclass
            // result.
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
}
