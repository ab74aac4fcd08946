package com.syrilin.idak.ui.addListing

import android.content.Intent
import android.graphics.Color
import android.location.Location
import android.location.LocationManager
import android.provider.Settings
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.syrilin.idak.R
import com.syrilin.idak.adapters.ListingCategoryAdapter
import com.syrilin.idak.changeVisibility
import com.syrilin.idak.common.Helpers
import com.google.firebase.auth.FirebaseAuth
import org.kodein.di.KodeinAware
import org.kodein.di.android.kodein
import org.kodein.di.generic.instance

class AddListingActivity() : AppCompatActivity(), KodeinAware {

    override val kodein by kodein()
    private val auth by instance<FirebaseAuth>()
    private val viewModelFactory by instance<AddListingViewModelFactory>()
    lateinit var locationManager: LocationManager
    private var hasGPS = false
    private var hasNetwork = false
    private var locationReal: Location? = null
    private lateinit var viewModel: AddListingViewModel
    private var isProgress = false
    private var isEditFlag = false
    private var isListingLocationVisibility = false
    private var categoryAdapter: ListingCategoryAdapter? = null

    /**
     * Resets the red-dot marker and label colour for one field, or for every field when the key is
     * "All". Keys are matched case-sensitively, and an unrecognised key does nothing.
     */
    private fun clearValidations(addListingValidationType: String) {

        when (addListingValidationType) {
            "All" -> {
                findViewById<ImageView>(R.id.imgNameRedDot).changeVisibility(false)
                findViewById<TextView>(R.id.txtViewName)
                    .setTextColor(ContextCompat.getColor(this, R.color.text_view_color))
                // The email field is only reset through "All"; it has no key of its own.
                findViewById<ImageView>(R.id.imgEmailRedDot).changeVisibility(false)
                findViewById<TextView>(R.id.txtViewEmail)
                    .setTextColor(ContextCompat.getColor(this, R.color.text_view_color))
                findViewById<ImageView>(R.id.imgPhoneRedDot).changeVisibility(false)
                findViewById<TextView>(R.id.txtViewPhone)
                    .setTextColor(ContextCompat.getColor(this, R.color.text_view_color))
                findViewById<ImageView>(R.id.imgCityRedDot).changeVisibility(false)
                findViewById<TextView>(R.id.txtViewCity)
                    .setTextColor(ContextCompat.getColor(this, R.color.text_view_color))
                findViewById<ImageView>(R.id.imgAddressRedDot).changeVisibility(false)
                findViewById<TextView>(R.id.txtViewAddress)
                    .setTextColor(ContextCompat.getColor(this, R.color.text_view_color))
                findViewById<ImageView>(R.id.imgCategoriesRedDot).changeVisibility(false)
                findViewById<TextView>(R.id.txtViewCategory)
                    .setTextColor(ContextCompat.getColor(this, R.color.text_view_color))
                findViewById<ImageView>(R.id.imgImagesRedDot).changeVisibility(false)
                findViewById<TextView>(R.id.txtViewImage)
                    .setTextColor(ContextCompat.getColor(this, R.color.text_view_color))
                findViewById<ImageView>(R.id.imgVehicleTypeRedDot).changeVisibility(false)
                findViewById<TextView>(R.id.txtViewVehicleType)
                    .setTextColor(ContextCompat.getColor(this, R.color.text_view_color))
                findViewById<ImageView>(R.id.imgRentalRedDot).changeVisibility(false)
                findViewById<TextView>(R.id.txtViewRental)
                    .setTextColor(ContextCompat.getColor(this, R.color.text_view_color))
                findViewById<ImageView>(R.id.imgDescriptionRedDot).changeVisibility(false)
                findViewById<TextView>(R.id.txtViewDescription)
                    .setTextColor(ContextCompat.getColor(this, R.color.text_view_color))
                findViewById<ImageView>(R.id.imgTagsRedDot).changeVisibility(false)
                findViewById<TextView>(R.id.txtViewTags)
                    .setTextColor(ContextCompat.getColor(this, R.color.text_view_color))
                findViewById<ImageView>(R.id.imgRouteRedDot).changeVisibility(false)
                findViewById<TextView>(R.id.txtViewRoute)
                    .setTextColor(ContextCompat.getColor(this, R.color.text_view_color))
                findViewById<ImageView>(R.id.imgTimesRedDot).changeVisibility(false)
                findViewById<TextView>(R.id.txtViewTimes)
                    .setTextColor(ContextCompat.getColor(this, R.color.text_view_color))
            }
            "Name" -> {
                findViewById<ImageView>(R.id.imgNameRedDot).changeVisibility(false)
                findViewById<TextView>(R.id.txtViewName)
                    .setTextColor(ContextCompat.getColor(this, R.color.text_view_color))
            }
            "Phone" -> {
                findViewById<ImageView>(R.id.imgPhoneRedDot).changeVisibility(false)
                findViewById<TextView>(R.id.txtViewPhone)
                    .setTextColor(ContextCompat.getColor(this, R.color.text_view_color))
            }
            "City" -> {
                findViewById<ImageView>(R.id.imgCityRedDot).changeVisibility(false)
                findViewById<TextView>(R.id.txtViewCity)
                    .setTextColor(ContextCompat.getColor(this, R.color.text_view_color))
            }

            "Address" -> {
                findViewById<ImageView>(R.id.imgAddressRedDot).changeVisibility(false)
                findViewById<TextView>(R.id.txtViewAddress)
                    .setTextColor(ContextCompat.getColor(this, R.color.text_view_color))
            }
            "VehicleType" -> {
                findViewById<ImageView>(R.id.imgVehicleTypeRedDot).changeVisibility(false)
                findViewById<TextView>(R.id.txtViewVehicleType)
                    .setTextColor(ContextCompat.getColor(this, R.color.text_view_color))
            }
            "Rental" -> {
                findViewById<ImageView>(R.id.imgRentalRedDot).changeVisibility(false)
                findViewById<TextView>(R.id.txtViewRental)
                    .setTextColor(ContextCompat.getColor(this, R.color.text_view_color))
            }
            "Categories" -> {
                findViewById<ImageView>(R.id.imgCategoriesRedDot).changeVisibility(false)
                findViewById<TextView>(R.id.txtViewCategory)
                    .setTextColor(ContextCompat.getColor(this, R.color.text_view_color))
            }
            "Images" -> {
                findViewById<ImageView>(R.id.imgImagesRedDot).changeVisibility(false)
                findViewById<TextView>(R.id.txtViewImage)
                    .setTextColor(ContextCompat.getColor(this, R.color.text_view_color))
            }
            "Description" -> {
                findViewById<ImageView>(R.id.imgDescriptionRedDot).changeVisibility(false)
                findViewById<TextView>(R.id.txtViewDescription)
                    .setTextColor(ContextCompat.getColor(this, R.color.text_view_color))
            }
            "tags" -> {
                // The key for this branch is lowercase "tags", unlike the capitalised keys around
                // it.
                findViewById<ImageView>(R.id.imgTagsRedDot).changeVisibility(false)
                findViewById<TextView>(R.id.txtViewTags)
                    .setTextColor(ContextCompat.getColor(this, R.color.text_view_color))
            }
            "Route" -> {
                findViewById<ImageView>(R.id.imgRouteRedDot).changeVisibility(false)
                findViewById<TextView>(R.id.txtViewRoute)
                    .setTextColor(ContextCompat.getColor(this, R.color.text_view_color))
            }
            "Times" -> {
                findViewById<ImageView>(R.id.imgTimesRedDot).changeVisibility(false)
                findViewById<TextView>(R.id.txtViewTimes)
                    .setTextColor(ContextCompat.getColor(this, R.color.text_view_color))
            }
        }
    }

    private fun showProgress() {
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE

        // In edit mode the whole form and post button are hidden while work runs. Otherwise the
        // form stays visible and the two overlays are shown on top of it.
        if(isEditFlag) {
            findViewById<ScrollView>(R.id.addLisingScrollView).changeVisibility(false)
            findViewById<CardView>(R.id.postBtn).changeVisibility(false)
        } else {
            findViewById<FrameLayout>(R.id.clickOverlay).visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.clickShield).visibility = View.VISIBLE
        }
    }

    private fun hideProgress() {
        // Restores both modes' changes regardless of isEditFlag, so it is correct whichever branch
        // showProgress took.
        findViewById<ScrollView>(R.id.addLisingScrollView).changeVisibility(true)
        findViewById<CardView>(R.id.postBtn).changeVisibility(true)

        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        findViewById<FrameLayout>(R.id.clickOverlay).visibility = View.GONE
        findViewById<FrameLayout>(R.id.clickShield).visibility = View.GONE
    }

    /**
     * Switches the ride category. The address section is hidden and the city and route sections
     * are shown.
     */
    private fun setUpRidesCategory(selectedItem: String) {
        findViewById<ConstraintLayout>(R.id.addressLayout).changeVisibility(false)
        isListingLocationVisibility = false
        findViewById<ConstraintLayout>(R.id.listingCity).changeVisibility(true)
        findViewById<FrameLayout>(R.id.routeCardView).changeVisibility(true)

        // Any value other than "RENT_VEHICLE" is treated as a shared ride.
        if (selectedItem == "RENT_VEHICLE") {
            viewModel.setRideCategoryName("RENT_VEHICLE")
            // The selected card gets the lighter "#5C5D5F" and the other card is reset to
            // "#2A272E", so exactly one card looks selected.
            findViewById<CardView>(R.id.rentalCardView).setCardBackgroundColor(
                Color.parseColor(
                    "#5C5D5F"
                )
            )
            findViewById<CardView>(R.id.sharedCardView).setCardBackgroundColor(
                Color.parseColor(
                    "#2A272E"
                )
            )
        } else {
            viewModel.setRideCategoryName("SHARED_VEHICLE")
            findViewById<CardView>(R.id.sharedCardView).setCardBackgroundColor(
                Color.parseColor(
                    "#5C5D5F"
                )
            )
            findViewById<CardView>(R.id.rentalCardView).setCardBackgroundColor(
                Color.parseColor(
                    "#2A272E"
                )
            )
        }

        // Categories chosen under the previous ride type are dropped from both the view model and
        // the adapter, so the two stay in step. Before the adapter exists there is nothing to
        // clear.
        if (categoryAdapter != null) {
            viewModel.apiParametersModel.categories.clear()
            categoryAdapter?.clearAll()
        }
    }

    /**
     * Reads which location providers are enabled and fetches a location when at least one is.
     */
    private fun locationSettings() {
        locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
        hasGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        hasNetwork = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)

        // With both providers off, the system location settings screen is opened and this method
        // returns without waiting for the user. locationReal keeps its previous value, which is
        // null on first use.
        if (!hasGPS && !hasNetwork) {
            startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
        } else {
            // Runs when at least one of GPS or network is enabled.
            locationReal = Helpers.getLocation(locationManager)
        }
    }

    /**
     * Back navigation only leaves the screen after the user confirms in the dialog.
     */
    override fun onBackPressed() {
        // While isProgress is true, back presses are swallowed and no dialog is shown.
        if (!isProgress) {
            Helpers.showConformationDialog(
                this, "Leave", getString(R.string.listing_leave_message),
                getString(R.string.stayHere), getString(R.string.leavePage)
            ) { para ->
                if (para) {
                    // Called only on the confirming choice; dismissing with the other button keeps
                    // the user on the page.
                    super.onBackPressed()
                }
            }
        }
    }
}
