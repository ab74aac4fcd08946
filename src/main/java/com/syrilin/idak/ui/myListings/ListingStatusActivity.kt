/*
 * Shows the status screen for one of the user's own listings. The listing id comes from the
 * launching intent, and MyListingViewModel is asked for its status on every resume. The returned
 * ListingStatus is rendered as the admin status, time remaining, status logs, active boosts, boost
 * history and categories. The visibility switch and the remove button send visibility changes back
 * through the view model, whose callback passes the new user status to handleListingUserStatus.
 * The isSystemProcess flag is shared by the switch listener and every path that sets the switch
 * from code, so those changes are not sent back as user requests.
 */
package com.syrilin.idak.ui.myListings

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.syrilin.idak.Constants.ListingVisibility
import com.syrilin.idak.R
import com.syrilin.idak.changeVisibility
import com.syrilin.idak.common.BaseActivity
import com.syrilin.idak.common.DateUtils
import com.syrilin.idak.common.Helpers
import com.syrilin.idak.model.Listing
import com.syrilin.idak.model.ListingStatus
import com.syrilin.idak.ui.landing.LandingActivity
import com.syrilin.idak.ui.listing.ListingDetailsActivity
import com.syrilin.idak.ui.monetization.checkout.CheckOutCartActivity
import com.syrilin.idak.ui.myListings.data.MyListingViewModel
import com.syrilin.idak.ui.myListings.data.MyListingsModelFactory

import com.google.firebase.auth.FirebaseAuth

import java.util.Date

import kotlinx.android.synthetic.main.activity_listing_status.*

import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance
import org.ocpsoft.prettytime.PrettyTime

/**
 * Gets the view model factory from the closest Kodein container through the delegated instance()
 * property.
 */
class ListingStatusActivity : BaseActivity(), KodeinAware {
    override val kodein: Kodein by closestKodein()
    /**
     * Assigned only in populateUi. Until a status has loaded, reading it throws, which the try
     * blocks in the view and checkout listeners swallow. The switch and remove listeners check
     * isInitialized first.
     */
    lateinit var listing: Listing
    private val myListingViewModelFactory: MyListingsModelFactory by instance()
    /**
     * Read from the "data" extra. While it is null, onResume loads nothing and the switch and
     * remove listeners do nothing.
     */
    var listingId: String? = null
    lateinit var viewModel: MyListingViewModel
    private lateinit var listingStatusLogAdapter: ListingStatusLogAdapter
    private lateinit var listingCategoryAdapter: ListingCategoryNameAdapter
    private lateinit var onGoingBoostHistoryAdapter: BoostHistoryAdapter
    private lateinit var boostHistoryAdapter: BoostHistoryAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_listing_status)
        // The provider is scoped to this activity, so the same view model and its LiveData survive
        // a configuration change.
        viewModel = ViewModelProvider(this, myListingViewModelFactory).get(MyListingViewModel::class.java)
        listingId = intent.getStringExtra("data")
        initActionBar()
        initUI()
        initListeners()
        // Observers are registered after initUI, so every adapter exists before the first
        // populateUi call.
        setUpObservables()
    }

    /**
     * Loading here rather than in onCreate refreshes the status whenever the user returns, for
     * example from checkout.
     */
    override fun onResume() {
        super.onResume()
        if (listingId != null)
            viewModel.getListingStatus(listingId!!)
    }

    private fun setUpObservables() {
        viewModel.initialLoading.observe(this, Observer { isLoading ->
            progressLayout.changeVisibility(isLoading)
            // A new load hides any earlier error, but the error stays hidden only if the load
            // succeeds.
            if(isLoading) error_layout.changeVisibility(false)
        })
        viewModel.listingStatusObservable.observe(this, Observer { data ->
            populateUi(data)
            error_layout.changeVisibility(false)
        })
        // On failure the message replaces the content, the title is reset and the boost button is
        // hidden. isSystemProcess is cleared so the switch listener is not left ignoring the user.
        viewModel.errorMessage.observe(this, Observer { exception ->
            txtNoData.text = exception.message
            error_layout.changeVisibility(true)
            setMenuBarTitle("Listing Status")
            btnAddBoostConstraintLayout.visibility=View.GONE
            isSystemProcess = false
        })

        // The remove button becomes INVISIBLE rather than GONE, so it keeps its space while the
        // progress bar takes its place.
        viewModel.visibilityChangeLoadingObserver.observe(this, Observer { isLoading ->
            if (isLoading) {
                showRemoveProgress()
            } else {
                hideRemoveProgress()
            }
        })

    }

    private fun setMenuBarTitle(txtTitle: String) {
        setTitle(txtTitle)
    }


    /**
     * Underlines the payment, remove and view text links. Both boost lists ignore item clicks, and
     * the categories list scrolls horizontally.
     */
    private fun initUI() {
        txtListingPaymentStatus.paintFlags = txtListingPaymentStatus.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        btnRemoveListing.paintFlags = txtListingPaymentStatus.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        btnViewListing.paintFlags = txtListingPaymentStatus.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        rvOnGoing.layoutManager = LinearLayoutManager(this)
        onGoingBoostHistoryAdapter = BoostHistoryAdapter {

        }
        rvOnGoing.adapter = onGoingBoostHistoryAdapter


        rvBoostHistory.layoutManager = LinearLayoutManager(this)
        boostHistoryAdapter = BoostHistoryAdapter {

        }
        rvBoostHistory.adapter = boostHistoryAdapter

        rvListingStatusLogs.layoutManager = LinearLayoutManager(this)
        listingStatusLogAdapter = ListingStatusLogAdapter()
        rvListingStatusLogs.adapter = listingStatusLogAdapter

        listingCategoryAdapter = ListingCategoryNameAdapter()
        rvRemaningCategories.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rvRemaningCategories.adapter = listingCategoryAdapter

    }

    /**
     * The expiration branch runs first, and handleListingUserStatus can then override the same
     * views. For example, with expirationStatus "Expired" the boost button turns green with the
     * label "Renew Listing". Any expirationStatus other than the two named ones keeps the payment
     * link visible and relabels it "Renew Listing".
     */
    private fun populateUi(listingStatus: ListingStatus) {
        this.listing = listingStatus.listing

        txtAdminStatus.text = listing.status
        when (listing.expirationStatus) {
            "Not_Purchased" -> {
                txtListingPaymentStatus.visibility = View.GONE
            }
            "Expired" -> {
                txtListingPaymentStatus.visibility = View.GONE
                btnAddBoost.setCardBackgroundColor(ContextCompat.getColor(this, R.color.appGreen))
                imgAddBoostIcon.visibility = View.GONE
                btnBoostTitle.text = "Renew Listing"
            }
            else -> {
                txtListingPaymentStatus.text = "Renew Listing"
            }
        }

        // The user status decides the switch and the status-dependent views. When it is present,
        // listing.status must also be non-null, or the !! throws.
        if (listing.userStatus != null)
            handleListingUserStatus(listing.userStatus!!, listing.status!!)


        val expiryDate = listing.expiryDate
        if (expiryDate != null && expiryDate != "") {
            val prettyTime = PrettyTime(Date())
            // The value from DateUtils.calculateDateDiff is shown with " Remaining" appended. A
            // null or empty expiry date leaves the text as it was.
            val date = DateUtils.calculateDateDiff(expiryDate)

            txtRemaningDate.text = "$date Remaining"
        }

        val logs = listing.listingStatusLogs

        if (logs != null && logs.isNotEmpty()) {
            // Newest entries come first, ordered by createdAt.
            val sortedByDecreasingDate=logs.sortedByDescending { it.createdAt }
            listingStatusLogAdapter.submitList(sortedByDecreasingDate)
            layoutListingStatusLogs.changeVisibility(true)
        } else {
            layoutListingStatusLogs.changeVisibility(false)
        }

        if (listingStatus.activeBoosts.isNotEmpty()) {
            onGoingBoostHistoryAdapter.submitList(listingStatus.activeBoosts)
            layoutOnGoingBoost.changeVisibility(true)
        } else {
            layoutOnGoingBoost.changeVisibility(false)
        }

        if (listingStatus.boostHistory.isNotEmpty()) {
            boostHistoryAdapter.submitList(listingStatus.boostHistory)
            layoutBoostingHistory.changeVisibility(true)
        } else {
            layoutBoostingHistory.changeVisibility(false)
        }

        // The listing title replaces the blank title set in initActionBar and must be non-null.
        setMenuBarTitle(listing.title!!)
        listingCategoryAdapter.submitList(listing.category)
    }

    /**
     * True while code is changing the switch. The listener skips the request and then resets the
     * flag, so a stale true value affects at most one callback. Setting isChecked to the value it
     * already has fires no callback.
     */
    private var isSystemProcess: Boolean = false
    private fun initListeners() {
        switchVisibiity.setOnCheckedChangeListener { buttonView, isChecked ->
            if (!isSystemProcess) {
                // A disabled switch sends nothing. changeSwitchVisibility disables it for every
                // admin status except "Approved".
                if (switchVisibiity.isEnabled) {
                    val status = if (isChecked) ListingVisibility.ACTIVE else ListingVisibility.INACTIVE
                    if (listingId != null && ::listing.isInitialized)
                        // The callback result's status is fed back with the current admin status,
                        // so the switch and buttons match what the server accepted.
                        viewModel.changeVisibility(FirebaseAuth.getInstance().currentUser?.uid!!, listingId!!, status) {
                            it.status?.let { userStatus -> handleListingUserStatus(userStatus, listing.status!!) }
                        }
                }
            }
            isSystemProcess = false
        }

        btnAddBoost.setOnClickListener {
            goToCheckout()

        }
        txtListingPaymentStatus.setOnClickListener {
            goToCheckout()
        }


        btnViewListing.setOnClickListener {
            try {
                val intent = Intent(this@ListingStatusActivity, ListingDetailsActivity::class.java)
                intent.putExtra("data", listing._id)
                intent.putExtra("title1", true)
                startActivity(intent)
            } catch (ex: Exception) {}
        }

        // After the user confirms, the listing is set to ARCHIVED. When the callback returns a
        // status, the screen shows the removed state and then leaves through onBackPressed.
        btnRemoveListing.setOnClickListener {
            if (listingId != null && ::listing.isInitialized) {
                Helpers.showConformationDialog(this, "Remove Listing",
                        getString(R.string.listing_remove_message),
                        getString(R.string.yes), getString(R.string.no)) { status ->
                    if (status) {
                        isSystemProcess = true
                        viewModel.changeVisibility(FirebaseAuth.getInstance().currentUser?.uid!!, listingId!!, ListingVisibility.ARCHIVED) {
                            it.status?.let { userStatus ->
                                handleListingUserStatus(userStatus, listing.status!!)
                                onBackPressed()
                            }
                        }
                        isSystemProcess = false
                    }
                }

            }
        }
    }

    /**
     * The "Removed" label, set in the ARCHIVED branch of handleListingUserStatus, blocks checkout
     * for archived listings. Otherwise the whole Listing object goes to checkout as the "data"
     * extra.
     */
    private fun goToCheckout() {
        if(txtListingPaymentStatus.text!="Removed") {
            try {
                val intent = Intent(this@ListingStatusActivity, CheckOutCartActivity::class.java)
                intent.putExtra("data", listing)
                intent.putExtra("title1", true)
                startActivity(intent)
            } catch (ex: Exception) {}
        }
    }


    /**
     * Maps the admin status to the text colour, the remaining-time label, the boost button and
     * whether the switch is enabled. Only "Approved" enables the switch. "Expired" and
     * "PendingPayment" show the boost button, relabelled as a green renew or payment action, and
     * the other statuses hide it. A string not listed here changes nothing.
     */
    private fun handleListingStatus(listingStatus: String) {
        when (listingStatus) {
            "Approved" -> {
                txtAdminStatus.setTextColor(ContextCompat.getColor(this, R.color.appGreen))
                txtRemaningDate.changeVisibility(true)
                btnAddBoostConstraintLayout.visibility = View.VISIBLE
                this.changeSwitchVisibility(true)
            }
            "Suspended" -> {
                txtAdminStatus.setTextColor(ContextCompat.getColor(this, R.color.appRed))
                txtRemaningDate.changeVisibility(false)
                btnAddBoostConstraintLayout.changeVisibility(false)
                this.changeSwitchVisibility(false)
                txtListingPaymentStatus.changeVisibility(false)
            }

            "Expired" -> {
                txtAdminStatus.setTextColor(ContextCompat.getColor(this, R.color.appRed))
                txtRemaningDate.changeVisibility(false)
                btnAddBoostConstraintLayout.changeVisibility(true)
                btnAddBoost.setCardBackgroundColor(ContextCompat.getColor(this, R.color.appGreen))
                imgAddBoostIcon.visibility = View.GONE
                btnBoostTitle.text = "Renew Listing"
                this.changeSwitchVisibility(false)
            }
            "Rejected" -> {
                txtAdminStatus.setTextColor(ContextCompat.getColor(this, R.color.appRed))
                txtRemaningDate.changeVisibility(false)
                btnAddBoostConstraintLayout.changeVisibility(false)
                this.changeSwitchVisibility(false)
                txtListingPaymentStatus.changeVisibility(false)
            }
            "Unpublished" -> {
                txtAdminStatus.setTextColor(ContextCompat.getColor(this, R.color.appRed))
                txtRemaningDate.changeVisibility(false)
                btnAddBoostConstraintLayout.changeVisibility(false)
                this.changeSwitchVisibility(false)
                txtListingPaymentStatus.changeVisibility(false)
            }

            "UnderReview" -> {
                txtAdminStatus.setTextColor(ContextCompat.getColor(this, R.color.app_text_light))
                // The raw status value is replaced by a spaced, readable label, as in the next two
                // branches.
                txtAdminStatus.text = "Under Review"
                txtRemaningDate.changeVisibility(false)
                txtListingPaymentStatus.changeVisibility(false)
                btnAddBoostConstraintLayout.visibility=View.GONE
                this.changeSwitchVisibility(false)
            }
            "PendingPaymentConfirmation" -> {
                txtAdminStatus.setTextColor(ContextCompat.getColor(this, R.color.app_text_light))
                txtAdminStatus.text = "Pending Payment Confirmation"
                txtRemaningDate.changeVisibility(false)
                txtListingPaymentStatus.changeVisibility(false)
                btnAddBoostConstraintLayout.visibility=View.GONE
                this.changeSwitchVisibility(false)
            }
            "PendingPayment" -> {
                txtAdminStatus.setTextColor(ContextCompat.getColor(this, R.color.white))
                txtAdminStatus.text = "Pending Payment"
                txtRemaningDate.changeVisibility(false)
                txtListingPaymentStatus.changeVisibility(false)
                btnAddBoostConstraintLayout.changeVisibility(true)
                btnAddBoost.setCardBackgroundColor(ContextCompat.getColor(this, R.color.appGreen))
                imgAddBoostIcon.visibility = View.GONE
                btnBoostTitle.text = "Proceed to Payment"
                this.changeSwitchVisibility(false)
            }


        }
    }

    /**
     * Stores the user status on the listing, then sets the switch under isSystemProcess so the
     * listener ignores it. For ACTIVE the boost button is shown before the admin status is
     * applied, so handleListingStatus can hide it again. For example, ACTIVE with "Suspended" ends
     * with the switch unchecked, disabled and dimmed, and the boost button hidden. For INACTIVE
     * the boost button is hidden after the admin status is applied. Any other status only updates
     * the stored value.
     */
    fun handleListingUserStatus(status: String, listingStatus: String) {
        listing.userStatus = status
        if (status == ListingVisibility.ACTIVE.type) {
            isSystemProcess = true

            switchVisibiity.isChecked = true
            btnAddBoostConstraintLayout.visibility = View.VISIBLE
            handleListingStatus(listingStatus)
            isSystemProcess = false

        } else if (status == ListingVisibility.INACTIVE.type) {

            isSystemProcess = true
            switchVisibiity.isChecked = false
            handleListingStatus(listingStatus)
            btnAddBoostConstraintLayout.visibility = View.GONE
            isSystemProcess = false
        }
        else if (status == ListingVisibility.ARCHIVED.type) {

            // Besides labelling the link, this text is the marker that goToCheckout compares
            // against.
            txtListingPaymentStatus.text="Removed"
            txtListingPaymentStatus.setTextColor(ContextCompat.getColor(this, R.color.app_color_red))
            btnAddBoostConstraintLayout.changeVisibility(false)
            btnRemoveListing.visibility=View.GONE
            changeSwitchVisibility(false)
            btnAddBoostConstraintLayout.visibility = View.GONE
            btnViewListing.visibility=View.GONE

        }
    }

    /**
     * Disabling unchecks the switch under isSystemProcess, so that change is not sent as a request
     * to make the listing INACTIVE. An alpha of 0.6 dims the switch, and 1 restores full opacity
     * when it is enabled.
     */
    private fun changeSwitchVisibility(status: Boolean) {

        if (status) {
            switchVisibiity.isEnabled = true
            switchVisibiity.alpha = 1f
        } else {
            isSystemProcess = true
            switchVisibiity.isChecked = false
            switchVisibiity.isEnabled = false
            switchVisibiity.alpha = .6f
            isSystemProcess = false
        }
    }

    private fun showRemoveProgress() {
        removeProgressBar.changeVisibility(true)
        btnRemoveListing.visibility = View.INVISIBLE
    }

    private fun hideRemoveProgress() {
        removeProgressBar.changeVisibility(false)
        btnRemoveListing.visibility = View.VISIBLE
    }

    /**
     * If this activity is the only one in its task, LandingActivity starts in a cleared task, so
     * backing out does not close the app. Otherwise the activity just finishes.
     */
    override fun onBackPressed() {
        if (isTaskRoot) {
            val intent = Intent(this, LandingActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
        } else
            finish()
    }

    /**
     * The title stays blank until populateUi sets the listing title, or until an error sets
     * "Listing Status".
     */
    private fun initActionBar() {
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        Helpers.changeSupportActionHomeButton(this, supportActionBar!!)
        Helpers.changeSupportActionHomeButton(this, supportActionBar!!)
        setMenuBarTitle("")
    }

    /**
     * The home arrow goes through onBackPressed, so the task-root case is handled the same way as
     * the back key.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
