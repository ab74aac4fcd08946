/*
 * Lets the user pick locations from a searchable city list and returns the choice as an activity
 * result under "data". With the "title1" extra set it runs in single-pick mode, where a tap (or
 * the home button) returns at once with the last tapped location. Otherwise a Done button returns
 * the whole selection, which must hold more than one entry. Stops passed in as JSON are parsed
 * before the city list is requested, so they can be marked selected when the list arrives. The
 * full list lives in locationArrayList, while locationDisplayArrayList holds the search-filtered
 * subset the adapter shows.
 */
package com.syrilin.idak.ui.common

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.widget.TextView

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.syrilin.idak.R
import com.syrilin.idak.changeVisibility
import com.syrilin.idak.adapters.LocationsAdapter
import com.syrilin.idak.common.Helpers
import com.syrilin.idak.customviews.snackymaster.Snacky
import com.google.android.material.snackbar.Snackbar
import com.syrilin.idak.model.AddressLocation
import com.syrilin.idak.ui.addListing.AddListingViewModel
import com.syrilin.idak.ui.addListing.AddListingViewModelFactory

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import kotlinx.android.synthetic.main.activity_select_location.*

import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance

class SelectLocationActivity : AppCompatActivity(), KodeinAware {
    override val kodein by closestKodein()

    private val viewModelFactory by instance<AddListingViewModelFactory>()
    private lateinit var viewModel: AddListingViewModel

    private lateinit var locationAdapter: LocationsAdapter
    /**
     * True in single-pick mode, read from the "title1" extra; it changes the tap, home and result
     * behaviour.
     */
    private var isCity = false
    private var isFilter = false
    private val locationArrayList = ArrayList<AddressLocation>()
    private val locationDisplayArrayList = ArrayList<AddressLocation>()
    private var identifier: String? = ""
    /**
     * Kept in tap order and holds at most one entry per postcode, so its last element is the most
     * recently selected location.
     */
    private var selectedLocationList : ArrayList<AddressLocation> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_location)
        viewModel =
            ViewModelProviders.of(this, viewModelFactory).get(AddListingViewModel::class.java)
        selectedLocationList = arrayListOf()
        supportActionBar?.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
        supportActionBar?.setDisplayShowCustomEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setCustomView(R.layout.layout_custom_action_bar)
        Helpers.changeSupportActionHomeButton(
            this,
            supportActionBar!!
        )
        val customTitle = supportActionBar?.customView?.findViewById<TextView>(R.id.txtPageName)

        val btnDone =
            supportActionBar?.customView?.findViewById<TextView>(R.id.btnAction)
        isCity = intent.getBooleanExtra("title1", false)
        // In filter mode the "all" entry with id 0 stays in the list, and identifier is read from
        // "title3".
        isFilter = intent.getBooleanExtra("title2", false)
        if (isFilter) {
            identifier = intent.getStringExtra("title3")
        }
        // The Done button is hidden in single-pick mode because there a tap already returns the
        // result.
        btnDone?.changeVisibility(!isCity)
        btnDone?.text = "Done"
        val txtIdak = findViewById<TextView>(R.id.txtIdak)
        txtIdak?.text = "Cities"
        btnDone?.setOnClickListener { selectItems() }
        // The tapped location is the same object found in the display list, so setting selected
        // there also updates location. Any earlier entry with the same postcode is removed first,
        // then the location is appended if it is now selected. For example, with [A, B] selected,
        // selecting A again gives [B, A].
        locationAdapter = LocationsAdapter(locationDisplayArrayList) { location, isSelected ->
            locationDisplayArrayList[locationDisplayArrayList.indexOf(location)].selected = isSelected
            if(selectedLocationList.size > 0){
                val selectedLocation = selectedLocationList.filter { it.postcode == location.postcode }
                if(selectedLocation.isNotEmpty())
                {
                    selectedLocationList.remove(selectedLocation[0])
                }
            }
            if(location.selected)
            {
                selectedLocationList.add(location)
            }
            locationAdapter.notifyItemChanged(locationDisplayArrayList.indexOf(location))
            if (isCity) {
                selectItems()
            }
        }
        rvLocations.layoutManager = LinearLayoutManager(this)
        rvLocations.adapter = locationAdapter
        // This must run before getAllCities so that setLocations can mark the preloaded stops when
        // the cities arrive.
        getLocations()
        setListeners()
        initObservables()
        viewModel.getAllCities()

    }

    private fun initObservables() {
        viewModel.cityListObservable.observe(this, Observer {
            // An empty emission is ignored and the list keeps what it already shows.
            if (it.isNotEmpty()) {
                setLocations(it)
            }
        })
        viewModel.initialLoading.observe(this, Observer {
            progressBar.changeVisibility(it)
            rvLocations.changeVisibility(it.not())
        })

    }

    /**
     * Preselection matches on location_id, while the tap handler matches on postcode. The results
     * are appended to both lists rather than replacing them.
     */
    private fun setLocations(cityList: List<AddressLocation>) {
        for (location in cityList) {
            for (selectedLocation in selectedLocationList) {
                if (location.location_id == selectedLocation.location_id) {
                    location.selected = true
                }
            }

        }
        var finalList = cityList
        if (!isFilter) {
            // Outside filter mode the "all" entry (id 0) is left out
            val cities = cityList as ArrayList<AddressLocation>
            cities.firstOrNull { it.location_id == 0 }?.let { all ->
                cities.remove(all);
                finalList = cities.toList()
            }
        }
        locationArrayList.addAll(finalList)
        locationDisplayArrayList.addAll(finalList)
        locationAdapter.notifyDataSetChanged()
    }

    private fun setListeners() {
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // Every edit re-filters the full list with the new text.
                search(editable!!.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

    }

    /**
     * Case-insensitive substring match on name_en, so "ab" matches "Abu Dhabi". Entries with a
     * null name_en drop out after the first search, even when the term is empty.
     */
    private fun search(term: String) {
        locationDisplayArrayList.clear()
        for (location in locationArrayList) {
            location.name_en?.let {
                if (it.toLowerCase().contains(term.toLowerCase())) {
                    locationDisplayArrayList.add(location)
                }
            }

        }
        locationAdapter.notifyDataSetChanged()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

            android.R.id.home -> {
                //close this activity
                if (isCity) {
                    selectItems();
                } else {
                    onBackPressed();
                }

            }

        }
        return super.onOptionsItemSelected(item)
    }

    private fun selectItems() {
        val intent = Intent()
        // Single-pick mode puts the last selected location under "data", or the empty list if
        // nothing was picked, so the caller must handle either type.
        if (isCity) {
            if(selectedLocationList.size > 0)
            {
                intent.putExtra("data", selectedLocationList.last())
            }
            else
            {
                intent.putExtra("data", selectedLocationList)
            }

            setResult(Activity.RESULT_OK, intent)
            finish()
        } else {
            // Multi-pick needs at least two stops. With fewer, a warning is shown and the activity
            // stays open.
            if (selectedLocationList.size > 1) {
                intent.putExtra("data", selectedLocationList)
                setResult(Activity.RESULT_OK, intent)
                finish()
            } else {
                Snacky.builder().setActivity(this@SelectLocationActivity).setText("Please select at least 2 stops.").setDuration(
                    Snackbar.LENGTH_LONG
                ).warning().show()
            }
        }

    }

    override fun onBackPressed() {
        // Finishing without setResult gives the caller RESULT_CANCELED.
        finish()
    }

    /**
     * The stops already on the route come as JSON under "data"; they start out selected, in order.
     */
    private fun getLocations() {
        // If the extra is missing or parses to null, the selection starts empty.
        intent.getStringExtra("data")?.let {
            val type = object : TypeToken<List<AddressLocation>>() {}.type
            Gson().fromJson<List<AddressLocation>>(it, type)?.let { stops -> selectedLocationList.addAll(stops) }
        }
    }
}
