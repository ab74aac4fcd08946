/*
 * Offers two cards, school transport and office transport. Tapping one returns a fixed string in
 * the "data" extra with RESULT_OK and closes the screen. The activity keeps no state. Leaving by
 * the Up arrow or the back button calls no setResult, so Android reports RESULT_CANCELED with no
 * data to the caller.
 */
package com.syrilin.idak.ui.common

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.syrilin.idak.R
import com.syrilin.idak.common.Helpers

class SelectSharedTypeActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_shared_type)

        supportActionBar?.displayOptions = ActionBar.DISPLAY_SHOW_CUSTOM
        supportActionBar?.setDisplayShowCustomEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true);
        supportActionBar?.setDisplayHomeAsUpEnabled(true);
        supportActionBar?.setCustomView(R.layout.layout_custom_action_bar);

        Helpers.changeSupportActionHomeButton(this, supportActionBar!!)

        val mTitle: TextView? = supportActionBar?.customView?.findViewById(R.id.txtPageName)
        mTitle?.text = "Select Share Transport Type"
        mTitle?.setTextColor(ContextCompat.getColor(this, R.color.app_text_title))
        val txtOptional: TextView? = supportActionBar?.customView?.findViewById(R.id.actionBarOptional)
        txtOptional?.visibility = View.GONE

        // findViewById is typed non-null here, so the layout must contain both card ids or
        // onCreate fails.
        val cardSchoolTransport: ConstraintLayout = findViewById(R.id.btnSchoolTransport)
        cardSchoolTransport.setOnClickListener {
            val returnIntent = Intent()
            // This string is the only information sent back, so the two card values must stay
            // distinct from each other.
            returnIntent.putExtra("data", "SchoolTransport")
            setResult(Activity.RESULT_OK, returnIntent)
            finish()
        }

        val cardOfficeTransport: ConstraintLayout = findViewById(R.id.btnOfficeTransport)
        cardOfficeTransport.setOnClickListener {
            val returnIntent = Intent()
            returnIntent.putExtra("data", "OfficeTransport")
            setResult(Activity.RESULT_OK, returnIntent)
            finish()
        }
    }

    /**
     * Up goes to the default onBackPressed, which finishes without a result, so the caller gets
     * RESULT_CANCELED. The super call's return value is still passed on.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
}
