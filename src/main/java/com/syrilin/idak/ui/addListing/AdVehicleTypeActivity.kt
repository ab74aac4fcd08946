/*
 * Shows a list of vehicle types loaded through AddListingViewModel and returns the tapped one to
 * the calling screen as an activity result. onCreate reads any already chosen ids from the "data"
 * extra, asks the view model to load types, builds the RecyclerView and then subscribes to the
 * view model's LiveData. The type list observer removes the generic entry before filling the
 * adapter, while a second observer shows or hides the progress bar. A row tap puts the chosen
 * VehicleType under "data" with RESULT_OK and finishes.
 */
package com.syrilin.idak.ui.addListing

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.syrilin.idak.R
import com.syrilin.idak.changeVisibility
import com.syrilin.idak.adapters.VehicleTypeAddAdapter
import com.syrilin.idak.common.Helpers
import com.syrilin.idak.model.VehicleType
import kotlinx.android.synthetic.main.activity_add_vehicle_type.*
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance

class AdVehicleTypeActivity : AppCompatActivity(), KodeinAware {

    override val kodein: Kodein by closestKodein()

    /**
     * Resolved lazily from the closest Kodein container, so it is first read when the view model
     * is created in onCreate.
     */
    private val addListingViewModelFactory: AddListingViewModelFactory by instance()

    private val vehicleTypeList = arrayListOf<VehicleType>()
    private val selectedVehicleTypeIdList = arrayListOf<String>()
    private lateinit var addListingViewModel: AddListingViewModel
    private lateinit var vehicleTypeAdapter: VehicleTypeAddAdapter


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_vehicle_type)
        supportActionBar?.apply {
            setHomeButtonEnabled(true)
            setDisplayHomeAsUpEnabled(true)
        }
        Helpers.changeSupportActionHomeButton(this@AdVehicleTypeActivity,supportActionBar!!)
        title = "Vehicle Type"

        addListingViewModel = ViewModelProvider(this,
            this.addListingViewModelFactory
        ).get(AddListingViewModel::class.java)

        // Retrieve the already selected vehicle type ids
        try {
            // The caller passes chosen ids under the same "data" key that this screen uses for its
            // own result; a missing extra yields null and leaves the list empty.
            val checked = intent.getStringArrayListExtra("data")
            if (checked != null && checked.isNotEmpty()) {
                selectedVehicleTypeIdList.addAll(checked)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Load vehicle type list
        addListingViewModel.getVehicleTypes()

        // setup ui
        setUpUi()

        // setUp observables
        setUpObservables()


    }

    private fun setUpObservables() {

        // VEHICLE TYPE LIST LOAD RESULT BACK

        val vehicleTypeListObservable = addListingViewModel.vehicleTypeListObservable
        vehicleTypeListObservable.observe(this@AdVehicleTypeActivity, object : Observer<List<VehicleType>> {
            override fun onChanged(vehicleTypeList: List<VehicleType>) {
                //Remove the no filter option.

                fun cleanVehicleTypeList(myVehicleTypeList : List<VehicleType>){
                    // toMutableList works on a copy, so removing the generic entry leaves the list
                    // held by the LiveData unchanged.
                    myVehicleTypeList.toMutableList().apply {
                        // The any check covers the case with no generic entry, where single would
                        // throw; single also throws if two entries are generic.
                        if (this.any { it.genericType }){
                            remove(this.single { it.genericType })
                        }
                       vehicleTypeAdapter.setVehicleTypeList(this)
                    }
                }

                cleanVehicleTypeList(vehicleTypeList)
            }
        })

        // Getting error message.
        addListingViewModel.errorMessage.observe(this, Observer<Exception> { exception ->
            if (exception != null) {
                val errorMessage = exception.message
            }
        })

        // Show or Hide progress bar according to the loading state
        addListingViewModel.loadAdProgress.observe(this, Observer<Boolean> { isLoading ->
            val progressIndicator = findViewById<ProgressBar>(R.id.progressIndicator)
            progressIndicator.changeVisibility(isLoading!!)
        })


    }

    private fun setUpUi () {

        vehicleTypeAdapter = VehicleTypeAddAdapter { vehicleType ->
            // Return the selected vehicle type

            val data = Intent()
            data.putExtra("data", vehicleType)
            // The result is read by whichever screen started this one for a result.
            setResult(Activity.RESULT_OK, data)

            finish()
        }

        rvVehicleType.layoutManager = LinearLayoutManager(this@AdVehicleTypeActivity)
        rvVehicleType.adapter = vehicleTypeAdapter
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // onBackPressed finishes without calling setResult, so the caller receives
            // RESULT_CANCELED and no data.
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }


}
