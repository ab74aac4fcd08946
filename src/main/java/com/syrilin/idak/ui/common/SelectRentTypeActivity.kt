/*
 * Shows the rent types from Constants.rentTypes in a RecyclerView and returns the one the user
 * taps to the calling activity. A tap on a row clears every entry's selected flag, marks the
 * tapped one, stores it in selectedRentType and closes the screen at once through onBackPressed.
 * The back button and the Up arrow take the same route. onBackPressed puts the chosen RentType
 * under the "data" extra with RESULT_OK, or sends RESULT_CANCELED if nothing was tapped.
 */
package com.syrilin.idak.ui.common

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syrilin.idak.Constants
import com.syrilin.idak.R
import com.syrilin.idak.adapters.SelectRentTypeAdapter
import com.syrilin.idak.common.Helpers
import com.syrilin.idak.model.RentType
import androidx.appcompat.app.AppCompatActivity

class SelectRentTypeActivity : AppCompatActivity() {
    private var selectedRentType: RentType? = null
    private lateinit var selectRentTypeAdapter: SelectRentTypeAdapter
    private val rentTypeList: ArrayList<RentType> = Constants.rentTypes

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_rent_type)

        // Assigning displayOptions replaces all the other display flags, so home and up are
        // switched back on after it.
        supportActionBar?.displayOptions = ActionBar.DISPLAY_SHOW_CUSTOM
        supportActionBar?.setDisplayShowCustomEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true);
        supportActionBar?.setDisplayHomeAsUpEnabled(true);
        supportActionBar?.setCustomView(R.layout.layout_custom_action_bar);

        Helpers.changeSupportActionHomeButton(this, supportActionBar!!)

        val mTitle: TextView? = supportActionBar?.customView?.findViewById(R.id.txtPageName)
        mTitle?.text = "Select Rent Type"
        mTitle?.setTextColor(ContextCompat.getColor(this, R.color.app_text_title))
        val txtOptional: TextView? = supportActionBar?.customView?.findViewById(R.id.actionBarOptional)
        txtOptional?.visibility = View.GONE

        // Clearing every flag first keeps at most one entry selected. Tapping position 2 with
        // isChecked true leaves only entry 2 marked.
        selectRentTypeAdapter = SelectRentTypeAdapter { position, isChecked ->
            for (rentType in rentTypeList) {
                rentType.selected = false
            }

            rentTypeList[position].selected = isChecked
            selectRentTypeAdapter.notifyDataSetChanged()
            // The tapped entry is stored whatever isChecked is, so any tap ends with RESULT_OK.
            selectedRentType = rentTypeList[position]
            // Leaves right after the tap, so the user never sees the redrawn checkmark for long.
            onBackPressed()
        }
        selectRentTypeAdapter.updateRentTypeList(rentTypeList)
        val rvStops: RecyclerView = findViewById(R.id.rvStops)
        rvStops.layoutManager = LinearLayoutManager(this)
        rvStops.adapter = selectRentTypeAdapter
    }

    /**
     * Sends Up through onBackPressed so it sets the same result as the back button.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * super is not called because finish() is called directly, and the result must be set before
     * finish() to reach the caller.
     */
    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        val returnIntent = Intent()
        if (selectedRentType != null) {
            // Putting RentType into an Intent extra requires it to be Serializable or Parcelable.
            returnIntent.putExtra("data", selectedRentType)
            setResult(Activity.RESULT_OK, returnIntent)
        } else {
            setResult(Activity.RESULT_CANCELED, returnIntent)
        }
        finish()
    }
}
