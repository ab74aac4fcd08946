/*
 * Collects a listing title, optionally with help from place search. Intent extras set the mode:
 * "title1" pre-fills the field and starts a search, and "title2" turns on places mode. In places
 * mode, search results from the shared AddListingViewModel fill the suggestion list and a selected
 * name replaces the field text. The view model's loading flag drives the progress bar in every
 * mode. onBackCall is the only exit that sets a result, returning either the picked Place or the
 * typed text under "data".
 */
package com.syrilin.idak.ui.common

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.syrilin.idak.R
import com.syrilin.idak.adapters.PlacesAdapter
import com.syrilin.idak.changeVisibility
import com.syrilin.idak.common.Helpers
import com.syrilin.idak.customviews.snackymaster.Snacky
import com.google.android.material.snackbar.Snackbar
import com.syrilin.idak.model.Place
import com.syrilin.idak.ui.addListing.AddListingViewModel
import com.syrilin.idak.ui.addListing.AddListingViewModelFactory
import com.syrilin.idak.ui.addListing.NameParms

import kotlinx.android.synthetic.main.activity_ad_title.*

import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance

class AdTitleActivity : AppCompatActivity(), KodeinAware {
    override val kodein by closestKodein()
    private val viewModelFactory by instance<AddListingViewModelFactory>()
    private lateinit var viewModel: AddListingViewModel
    /**
     * Read from the "title2" extra. It controls the search icon's visibility, the keyboard search
     * listener and whether observer updates reach the UI.
     */
    private var isPlacesFlag = false
    private lateinit var placesAdapter: PlacesAdapter
    private val mTag = "AdTitleActivity"

    /**
     * Set only by tapping a suggestion and never cleared, so it takes priority over any later
     * typing when the activity returns.
     */
    private var selectedPlace: Place? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ad_title)

        initActionBar()
        //--------- GooglePlaces ---------- //
        viewModel = ViewModelProvider(this, viewModelFactory).get(AddListingViewModel::class.java)
        val title1 = intent.getStringExtra("title1")
        isPlacesFlag = intent.getBooleanExtra("title2", isPlacesFlag)
        if (!title1.isNullOrEmpty()) {
            etPropertyName.setText(title1)
            // The search is requested whatever isPlacesFlag is, and before the observers below are
            // attached. With the flag off, the observer ignores its results.
            viewModel.searchPlaces(title1)
        }
        // setUpUI must run before setUpObservables, because the observers call into the lateinit
        // placesAdapter.
        setUpUI()
        setUpListeners()
        setUpObservables()
    }

    private fun initActionBar() {
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        Helpers.changeSupportActionHomeButton(this, supportActionBar!!)
        title = "Title"
        etPropertyName.hint = "Enter Title"
    }

    private fun setUpUI() {
        imgSearchIcon.changeVisibility(isPlacesFlag)
        // Tapping a suggestion fills the field, remembers the place and returns at once through
        // onBackCall.
        placesAdapter = PlacesAdapter { place ->
            etPropertyName.setText(place.name)
            selectedPlace = place
            onBackCall()
        }
        rvPropertyNameAutoComplete.layoutManager = LinearLayoutManager(this)
        rvPropertyNameAutoComplete.adapter = placesAdapter
    }

    private fun setUpObservables() {
        viewModel.googlePlacesSearchResult.observe(this, Observer {
            // With places mode off, results are dropped and the list stays empty.
            if(isPlacesFlag) {
                placesAdapter.updatePlacesList(it)
            }
        })

        viewModel.selectedName.observe(this, Observer {
            if(isPlacesFlag) {
                placesAdapter.clearAdapter()
                // Reads the entry keyed by the NameParms.NAME constant's name string.
                etPropertyName.setText(it[NameParms.NAME.name])
            }
        })

        viewModel.initialLoading.observe(this, Observer {
            progressBar.changeVisibility(it)
        })
    }

    private fun setUpListeners() {
        // This listener is attached in every mode, even though the icon's visibility follows
        // isPlacesFlag.
        imgSearchIcon.setOnClickListener { viewModel.searchPlaces(etPropertyName.text.toString()) }
        if(isPlacesFlag) {
            etPropertyName.setOnEditorActionListener(object: TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    // Only the keyboard's search action sends a query. Returning false for other
                    // actions leaves them to default handling.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        viewModel.searchPlaces(v?.text.toString())
                        return true
                    }
                    return false
                }
            })
        }
    }

    // ---------- Menu -----------//

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.ad_data_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // This activity does not override onBackPressed, so leaving through home finishes
                // without a result.
                onBackPressed()
            }
            R.id.done -> {
                onBackCall()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    fun onBackCall() {
        val returnIntent = Intent()
        // A picked place takes priority over typed text. Both branches put GooglePlaceSelected as
        // false, so the two results differ only in the type of the data extra.
        if (selectedPlace != null) {
            returnIntent.putExtra("GooglePlaceSelected", false)
            returnIntent.putExtra("data", selectedPlace)
            setResult(Activity.RESULT_OK, returnIntent)
            finish()
            return
        }

        if (etPropertyName.text.toString() != "") {
            returnIntent.putExtra("GooglePlaceSelected", false)
            returnIntent.putExtra("data", etPropertyName.text.toString())
            setResult(Activity.RESULT_OK, returnIntent)
            finish()
        } else {
            // With nothing typed and no place picked, the activity stays open and only shows a
            // warning.
            Snacky.builder()
                .setActivity(this)
                .setText("Please enter a title.")
                .setDuration(Snackbar.LENGTH_LONG)
                .warning()
                .show()
        }
    }
}
