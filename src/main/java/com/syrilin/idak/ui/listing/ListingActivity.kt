/*
 * Shows a paged list of listings for the main category and optional subcategory passed in the
 * launching intent, with a filter fragment in an end-side drawer. onCreate reads both categories
 * and hands them to the view model. It then builds the UI, attaches LiveData observers and sets
 * listeners; the view model supplies the pages and the adapter renders them. The fragment talks
 * back through ListingFilter: fragmentReady pushes category options into it, and applyFilters
 * stores the chosen filter model on the view model and re-queries. Location permission is checked
 * on create and on every swipe refresh, and a grant is recorded in an application-wide flag.
 */
package com.syrilin.idak.ui.listing

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.syrilin.idak.IdakApplzication
import com.syrilin.idak.R
import com.syrilin.idak.changeVisibility
import com.syrilin.idak.common.Helpers
import com.syrilin.idak.model.ListingFilterModel
import com.syrilin.idak.model.MainCategory
import com.syrilin.idak.model.SubCategory
import com.syrilin.idak.ui.filters.FiltersFragment
import com.syrilin.idak.ui.filters.ListingFilter
import com.syrilin.idak.ui.listing.data.ListingsAdapter
import com.syrilin.idak.ui.map.NearbyListingActivity
import com.syrilin.idak.ui.search.newDesign.SearchNewActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.android.synthetic.main.activity_listing.*
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance

/**
 * Implements ListingFilter, so callbacks from the filter fragment arrive in applyFilters,
 * closeNavDrawer, clearFilter and fragmentReady.
 */
class ListingActivity : AppCompatActivity(), KodeinAware, ListingFilter {

    /**
     * auth and viewModelFactory are resolved lazily from this Kodein container on first access, so
     * they are only usable once the activity can find its closest Kodein.
     */
    override val kodein by closestKodein()
    private val auth: FirebaseAuth by instance()
    private val viewModelFactory: ListingViewModelFactory by instance()
    lateinit var locationManager: LocationManager
    private lateinit var viewModel: ListingViewModel
    private val mTag = "ListingActivity"
    private var subCategory: SubCategory? = null
    private var mainCategory: MainCategory? = null
    private lateinit var adapter: ListingsAdapter
    private lateinit var filterFragment: FiltersFragment


    private var locationReal: Location? = null
    private var hasGPS = false
    private var hasNetwork = false

    /**
     * Request code that onRequestPermissionsResult matches to recognise the location permission
     * reply.
     */
    private val PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 888

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_listing)
        // The subcategory comes from the "data" extra and the main category from "mainCategory".
        subCategory = intent.getParcelableExtra("data")
        mainCategory = intent.getParcelableExtra("mainCategory")
        viewModel = ViewModelProvider(this, viewModelFactory).get(ListingViewModel::class.java)

        // Empties the shared filter parameters so that values left from an earlier listing screen
        // do not apply here.
        IdakApplzication.listingFilterParams.clear()

        if (!subCategory?.genericCategory!!)
            viewModel.setListingCategory(this.subCategory!!)
        viewModel.setMainCategory(mainCategory!!)
        viewModel.initDataSource()


        // configureUI must run before observeData, because the listing observer calls submitList
        // on the lateinit adapter created in configureUI.
        configureUI()
        observeData()
        setUpListeners()
        // Subscribes to the messaging topic named by the subcategory id, and only when that id is
        // present.
        subCategory?._id?.let { subscribeToNotificationTopic(it) }
        // Passes the signed-in user's uid when there is one, otherwise null.
        if (auth.currentUser != null)
            viewModel.getMainCategoryList(auth.currentUser?.uid!!)
        else
            viewModel.getMainCategoryList(null)
    }

    @SuppressLint("MissingPermission")
    private fun configureUI() {
        configureActionBar()
        showErrorLayout(null, false)

        // Each tapped item opens ListingDetailsActivity with the listing id and the subcategory
        // name.
        adapter =
            ListingsAdapter(subCategory){
                val intent=Intent(this, ListingDetailsActivity::class.java)
                intent.putExtra("data", it._id)
                intent.putExtra("adCategory", subCategory?.name)
                startActivity(intent)
            }

        val fragmentTransaction = supportFragmentManager.beginTransaction()

        filterFragment = FiltersFragment.newInstance(mainCategory!!, subCategory)
        fragmentTransaction.replace(R.id.filterFragment, filterFragment)
        // commitNow runs the transaction synchronously, so the fragment is already in place when
        // setup continues.
        fragmentTransaction.commitNow()


        rvListings.layoutManager = LinearLayoutManager(this)
        rvListings.adapter = adapter

        getLocationPermission()
        locationSettings()
    }

    private fun subscribeToNotificationTopic(subCatId: String) {
        FirebaseMessaging.getInstance()
            .subscribeToTopic(subCatId).addOnCompleteListener { task ->
                var msg = "Subscribed To Topic $subCatId"
                // The result is only logged; a failed subscription is not retried.
                if (!task.isSuccessful) {
                    msg = "Not Subscribed"
                }
                Log.d(mTag, msg)
            }
    }

    private fun setUpListeners() {
        swipeRefreshLayout.setOnRefreshListener { refreshListings() }

        btnSearch.setOnClickListener {
            val intent = Intent(this, SearchNewActivity::class.java)
            // Null categories are passed as null extras.
            intent.putExtra("data", mainCategory)
            // The subcategory travels under "title1", not "data", which here holds the main
            // category.
            intent.putExtra("title1", subCategory)
            startActivity(intent)
        }


    }

    private fun refreshListings() {
        getLocationPermission()
        locationSettings()

        // Invalidating the data source makes the paged list reload from scratch. The spinner is
        // cleared at once instead of waiting for the reload, and the initialLoading shimmer shows
        // progress instead.
        viewModel.invalidateDataSource()
        swipeRefreshLayout.isRefreshing = false
    }

    private fun observeData() {
        viewModel.initialLoading.observe(this, Observer {
            // While the first page loads, the empty and error views are hidden and the shimmer
            // placeholder is shown.
            if (it) {

                noData.visibility = View.GONE
                shimmer_view_container.visibility = View.VISIBLE
                showErrorLayout(null, false)
            } else {
                shimmer_view_container.visibility = View.GONE

            }
        })



        // Any error shows the no-connection layout, whatever the error value is.
        viewModel.errorMessage.observe(this, Observer {
            showErrorLayout(it, true)
        })


        // listingLiveData is nullable; if it is still null at this point, no observer is attached
        // and the adapter never receives pages.
        viewModel.listingLiveData?.observe(this, Observer { response ->

            adapter.submitList(response)
        })
        viewModel.noDataAvailableObserver.observe(this, Observer {
            if (it)
                noData.visibility = View.VISIBLE
            else
                noData.visibility = View.GONE
        })
    }

    /**
     * Only show decides visibility; the exception argument is not used.
     */
    private fun showErrorLayout(exception: Exception?, show: Boolean) {
        changeVisibility(noConnection, show)
    }

    private fun configureActionBar() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        Helpers.changeSupportActionHomeButton(this, supportActionBar!!)
        // A missing, empty or "All" subcategory name gives a title built from the main category,
        // e.g. main "Cars" with no subcategory gives "All Cars".
        if (subCategory?.name.isNullOrEmpty() || subCategory?.name == "All")
            supportActionBar?.title = "All ${mainCategory?.name}"
        else
            supportActionBar?.title = subCategory?.name
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION -> {
                // Only the first result is checked. A denial leaves the shared flag unchanged
                // rather than setting it to false.
                if ((grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    IdakApplzication.mLocationPermissionGranted = true;
                }
            }
        }
    }

    private fun getLocationPermission() {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {

            // Already granted: the shared flag is set without prompting, and later checks read it
            // there.
            IdakApplzication.mLocationPermissionGranted = true
        } else {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION
            );
        }
    }

    private fun locationSettings() {
    }

    override fun clearFilter() {

    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.properties_menu, menu)
        val item = menu!!.findItem(R.id.nearby)
        // The nearby action shows only when the subcategory's main category identifier is PROPERTY
        // or THINGS; with no subcategory it stays hidden.
        item.isVisible =
            subCategory?.mainCategory?.identifier == "PROPERTY" || subCategory?.mainCategory?.identifier == "THINGS"
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

            R.id.nearby -> {

                val intent = Intent(this, NearbyListingActivity::class.java)
                intent.putExtra("data", subCategory?._id)
                intent.putExtra("mainCategory", mainCategory?._id)
                startActivity(intent)
            }

            R.id.filter -> {
                // The filter item toggles the end-side drawer that holds the filter fragment.
                if (drawerLayout.isDrawerOpen(navView))
                    drawerLayout.closeDrawer(Gravity.END)
                else
                    drawerLayout.openDrawer(Gravity.END)
            }
            android.R.id.home -> {
                onBackPressed()
            }


        }
        // Also reached for handled items, including home after onBackPressed.
        return super.onOptionsItemSelected(item)
    }


    override fun applyFilters(filter: ListingFilterModel) {
        // The filter model is stored on the view model before applyFilters, so the re-query sees
        // the new selection.
        viewModel.listingFilterModel = filter
        viewModel.applyFilters()
    }

    override fun closeNavDrawer() {
        drawerLayout.closeDrawer(Gravity.END)
    }

    override fun fragmentReady() {
        // Called by the fragment once it is ready. Requires a non-null main category and a
        // subcategory with a non-null genericCategory, and passes the "listingFilter" key with
        // them.
        filterFragment.changeFilterOptions(
            mainCategory!!,
            "listingFilter",
            subCategory,
            subCategory?.genericCategory!!
        )
    }


}
