/*
 * Lets the user pick one vehicle type from a list loaded through VehicleRepo and returns it to the
 * caller as an activity result. onCreate sets up the custom action bar and wires the adapter,
 * whose row callback marks the chosen item and immediately leaves through onBackPressed; then it
 * starts the load. getVehicleTypes fetches on a background coroutine and passes values to
 * handleResults. handleResults replaces vehicleList, re-marks the previous choice by _id, and
 * pushes the list to the adapter on the UI thread. onBackPressed is the single exit: RESULT_OK
 * with the "data" extra when something was chosen, otherwise RESULT_CANCELED.
 */
package com.syrilin.idak.ui.common

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syrilin.idak.R
import com.syrilin.idak.adapters.SelectVehicleTypeAdapter
import com.syrilin.idak.common.Helpers
import com.syrilin.idak.common.ResultWrapper
import com.syrilin.idak.model.VehicleType
import com.syrilin.idak.repository.VehicleRepo
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance

class SelectVehicleTypeActivity : AppCompatActivity(), KodeinAware {

    override val kodein by closestKodein()

    val vehicleRepo: VehicleRepo by instance()

    private var selectedVehicle: VehicleType? = null
    private val vehicleList: ArrayList<VehicleType> = arrayListOf()

    private lateinit var selectVehicleTypeAdapter: SelectVehicleTypeAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_vehicle_type)

        supportActionBar?.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        supportActionBar?.setDisplayShowCustomEnabled(true);
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setCustomView(R.layout.layout_custom_action_bar);

        // The non-null assertion requires the activity theme to supply an action bar; the
        // customView lookups below stay null-safe.
        Helpers.changeSupportActionHomeButton(this, supportActionBar!!)

        supportActionBar?.customView?.findViewById<TextView>(R.id.txtPageName)?.let { txtTitle ->
            txtTitle.text = "Select Transport Type"
            txtTitle.setTextColor(ContextCompat.getColor(this, R.color.app_text_title))
        }

        supportActionBar?.customView?.findViewById<TextView>(R.id.txtBtnSave)?.visibility =
            View.GONE

        // Every item's flag is cleared first so at most one stays selected, and selectedVehicle is
        // set before onBackPressed reads it to build the result.
        selectVehicleTypeAdapter = SelectVehicleTypeAdapter { pos, isChecked ->
            vehicleList.forEach { it.selected = false } // select only one vehicle type
            vehicleList[pos].selected = isChecked
            selectVehicleTypeAdapter.notifyDataSetChanged()

            selectedVehicle = vehicleList[pos]
            onBackPressed()
        }

        findViewById<RecyclerView>(R.id.rvVehicleType).layoutManager =
            LinearLayoutManager(this@SelectVehicleTypeActivity)
        findViewById<RecyclerView>(R.id.rvVehicleType).adapter = selectVehicleTypeAdapter

        getVehicleTypes()

    }

    private fun getVehicleTypes() {
        GlobalScope.async {
            when (val result = vehicleRepo.getVehicleTypes()) {
                is ResultWrapper.Value -> {
                    // A null value is ignored, so the list and adapter keep whatever they held
                    // before.
                    result.value?.let { handleResults(it) }
                }
                is ResultWrapper.Error -> {
                    // The coroutine runs off the main thread, so the toast has to be posted to the
                    // UI thread.
                    runOnUiThread {
                        Toast.makeText(this@SelectVehicleTypeActivity, "Error Occurred", Toast.LENGTH_SHORT).show()
                    }
                }
            }


        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
        }
        // After onBackPressed has set the result and called finish, Home still falls through to
        // the superclass handler.
        return super.onOptionsItemSelected(item)
    }

    private fun handleResults(list: List<VehicleType>) {

        vehicleList.clear()

        vehicleList.addAll(list)

        // Matching by _id rather than by reference marks the stored choice among the newly loaded
        // objects.
        if (selectedVehicle != null) {

            vehicleList.forEach {
                if (it._id == selectedVehicle?._id) {
                    it.selected = true
                }
            }

        }

        runOnUiThread {
            selectVehicleTypeAdapter.updateVehicleTypeList(vehicleList)
        }

    }

    override fun onBackPressed() {

        val mIntent = Intent()

        if (selectedVehicle != null) {

            // Callers read the chosen VehicleType under the "data" key, so VehicleType must be
            // Serializable or Parcelable.
            mIntent.putExtra("data", selectedVehicle)

            setResult(Activity.RESULT_OK, mIntent)

        } else {

            setResult(Activity.RESULT_CANCELED, mIntent)

        }

        finish()

    }

}
