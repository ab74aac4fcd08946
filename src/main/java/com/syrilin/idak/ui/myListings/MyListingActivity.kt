/*
 * Shows the signed-in user's own listings in a list and drives every state of that list from a
 * MyListingViewModel built by an injected factory. onCreate wires the screen in order: toolbar,
 * view model, adapter and first load, LiveData observers, then the create button. The observers
 * alone switch the shimmer, list, empty-state and no-connection views, so the activity never sets
 * them from load results directly. Tapping a listing opens its status screen by id, and the create
 * button opens a bottom sheet for a signed-in user or offers sign-in otherwise.
 */
package com.syrilin.idak.ui.myListings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.syrilin.idak.R
import com.syrilin.idak.changeVisibility
import com.syrilin.idak.common.Helpers
import com.syrilin.idak.ui.authentication.AuthenticationActivity
import com.syrilin.idak.ui.landing.bottomsheet.ListingListDialogFragment
import com.syrilin.idak.ui.myListings.data.MyListingViewModel
import com.syrilin.idak.ui.myListings.data.MyListingsModelFactory
import com.google.firebase.auth.FirebaseAuth
import kotlinx.android.synthetic.main.activity_my_listings.*
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance

class MyListingActivity : AppCompatActivity(), KodeinAware {
    override val kodein by closestKodein()
    /**
     * Resolved lazily through Kodein on first use, so it is first read in onCreate once the
     * activity can reach its closest Kodein.
     */
    private val myListingsViewModelFactory: MyListingsModelFactory by instance()
    private val auth: FirebaseAuth by instance()

    /**
     * Request code that onActivityResult matches, together with RESULT_OK, to rebuild the list.
     */
    private val AD_UPDATE_PROPERTY_CODE = 300
    private lateinit var viewModel: MyListingViewModel
    private lateinit var myPropertyAdapter: MyListingAdapter
    /**
     * One sheet instance is reused for every tap, which is why the click handler checks isAdded
     * before showing it.
     */
    var listingBottomSheet = ListingListDialogFragment()
    /**
     * Open an add listing.
     *  - when clicked this opens the bottom sheet to add a listing, or asks a signed-out user to sign in.
     * */
    private fun setUpListeners() {
        btnCreateAd.setOnClickListener(View.OnClickListener {
            if (FirebaseAuth.getInstance().currentUser != null) {
                // Showing a fragment that is already added throws, so a second tap while the sheet
                // is open does nothing.
                if (!listingBottomSheet.isAdded) listingBottomSheet.show(supportFragmentManager, "add Listing")
            } else {
                Helpers.showConformationDialog(
                    this@MyListingActivity, "Sign-in",
                    getString(R.string.please_sign_in), getString(R.string.yes), getString(
                        R.string.no
                    )) {
                    // it is true only when the user picks the yes option.
                    if (it) {
                        val intent = Intent(
                            this@MyListingActivity,
                            AuthenticationActivity::class.java
                        )
                        startActivity(intent)
                    }
                }
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_listings)
        initStatusBar()
        // Must be assigned before setUpUI, which calls loadMyListings on this view model.
        viewModel = ViewModelProvider(this, myListingsViewModelFactory).get(MyListingViewModel::class.java)
        // Runs before setUpObservables because the observers read the lateinit adapter, which
        // would throw if data arrived first.
        setUpUI()
        setUpObservables()
        setUpListeners()

    }

    override fun onResume() {
        super.onResume()
        // Runs after onCreate on first start too, so listings reload whenever this screen comes
        // back to the front. Loads nothing if no user is signed in: the empty state then offers
        // Create, which asks that user to sign in.
        val uid = auth.currentUser?.uid ?: return run { viewModel.noDataAvailable.value = true }
        viewModel.loadMyListings(uid)
    }
    private fun initStatusBar() {
        /*setup custom toolbar*/
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The !! throws if the theme gives this activity no action bar.
        Helpers.changeSupportActionHomeButton(this, supportActionBar!!)
        title = "My Listing"
    }

    private fun setUpUI() {
        // The click lambda receives the tapped item and passes only its _id as the "data" extra.
        myPropertyAdapter = MyListingAdapter {
            val intent = Intent(this, ListingStatusActivity::class.java).apply {
                putExtra("data", it._id)
            }
            startActivity(intent)
        }
        rvAds.layoutManager = LinearLayoutManager(this)
        rvAds.adapter = myPropertyAdapter
        // A signed-out user gets no listings loaded.
        val uid = auth.currentUser?.uid ?: return
        viewModel.loadMyListings(uid)

    }

    private fun setUpObservables() {
        viewModel.myListingObservable.observe(this, Observer {
            // Orders items by _id, largest first, using the natural ordering of that field.
            val myProperties = it.sortedByDescending {
                it._id
            }
            // submitList lets the adapter diff the new list against the one it is showing.
            myPropertyAdapter.submitList(myProperties)
        })
        viewModel.initialLoading.observe(this, Observer {
            // While loading, the list, empty-state and error views are hidden and only the shimmer
            // shows.
            if (it) {
                noData.visibility = View.GONE
                rvAds.visibility = View.GONE
                shimmer_view_container.visibility = View.VISIBLE
                showErrorLayout(null, false)
            } else {
                // The list is shown even when empty; the noDataAvailable observer separately shows
                // the empty state and the create button.
                rvAds.visibility = View.VISIBLE
                shimmer_view_container.visibility = View.GONE
            }
        })

        viewModel.noDataAvailable.observe(this, Observer {
            if (it) {
                noData.visibility = View.VISIBLE
                btnCreateAd.visibility = View.VISIBLE
            } else {
                noData.visibility = View.GONE
                btnCreateAd.visibility = View.GONE
            }

        })

        // Any error message shows noConnection; it is hidden again only when a new load starts and
        // initialLoading becomes true.
        viewModel.errorMessage.observe(this, Observer {
            changeVisibility(noConnection, true)

        })

    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        if (requestCode == AD_UPDATE_PROPERTY_CODE && resultCode == Activity.RESULT_OK) {
            // Builds a fresh, empty adapter and reloads, so the list is blank until the listing
            // observer emits again.
            setUpUI()
        }
        super.onActivityResult(requestCode, resultCode, data)

    }

    private fun showErrorLayout(e: Exception?, show: Boolean) {
        // Sets the noConnection view's visibility from show.
        changeVisibility(noConnection, show)
    }

    /*Toolbar back button clicked*/
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The toolbar home arrow acts like the back button; the result of super is still
            // returned.
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

}
