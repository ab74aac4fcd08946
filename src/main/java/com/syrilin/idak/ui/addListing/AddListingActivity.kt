package com.syrilin.idak.ui.addListing

import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import com.syrilin.idak.R
import com.syrilin.idak.adapters.AddImageAdapter
import com.syrilin.idak.adapters.ContactPersonDisplayAdapter
import com.syrilin.idak.adapters.ListingCategoryAdapter
import com.syrilin.idak.adapters.RentalAdapter
import com.syrilin.idak.common.Helpers
import com.syrilin.idak.customviews.placePicker.AddressData
import com.syrilin.idak.model.AddressLocation
import com.syrilin.idak.model.PlaceDetail
import com.syrilin.idak.model.SubCategory
import com.google.firebase.auth.FirebaseAuth
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance

class AddListingActivity : AppCompatActivity(), KodeinAware {

    override val kodein by closestKodein()
    private val auth: FirebaseAuth by instance()
    private val PERMISSION_REQUEST_CODE = 200
    private val viewModelFactory: AddListingViewModelFactory by instance()

    private val AD_DESC_CODE = 989
    private val ACTIVITY_SELECT_IMAGE = 99
    private val ACTIVITY_CAMERA_REQUEST = 213
    private val AD_RENTAL_CODE = 301
    private val AD_CATEGORY_CODE = 302
    private val AD_VEHICLE_TYPE_CODE = 312
    private val AD_ADRESS_CODE = 305
    private val SELECT_LOCATION_CODE = 319
    private val AD_CONTACT_CODE = 306
    private val AD_EMAIL_CODE = 307
    private val AD_ROUTE_CODE = 309
    private val AD_TRANSPORT_TIME_CODE = 308
    private val AD_NAME_CODE = 303
    private val AD_TAGS_CODE = 310

    private lateinit var viewModel: AddListingViewModel
    private var mainCategoryId: String? = null
    private var isEditFlag = false
    private var isProgress = false

    private lateinit var categoryAdapter: ListingCategoryAdapter
    private lateinit var contactPersonDisplayAdapter: ContactPersonDisplayAdapter
    private lateinit var rentalAdapter: RentalAdapter
    private lateinit var selectedImageAdapter: AddImageAdapter
    private var selectedImagePosition = 0

    private var imageUri: Uri? = null
    var mUri: Uri? = null

    lateinit var locationManager: LocationManager
    private var hasGPS = false
    private var hasNetwork = false
    private var locationReal: Location? = null

    private var selectedPlaceDetail: PlaceDetail? = null
    private var addressData: AddressData? = null

    private val stopsList: ArrayList<AddressLocation> = ArrayList()
    private var selectedSubCategoryList: ArrayList<SubCategory> = ArrayList()
    /**
     * New listings start in the "UnderReview" status.
     */
    private var listingStatus: String = "UnderReview"
    private var isListingLocationVisibility = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_listing)

        viewModel =
                ViewModelProviders.of(this, viewModelFactory).get(AddListingViewModel::class.java)


        // A missing "title2" extra means a new listing, so the edit-only steps below are skipped.
        isEditFlag = intent.getBooleanExtra("title2", false)
        mainCategoryId = intent.getStringExtra("data")
        viewModel.mainCategoryName = intent.getStringExtra("title1")


        // This must run before the edit-mode remapping below. The title switch expects the raw
        // keys "THINGS" and "PROPERTY"; after remapping it would see "Things" or "Places" and fall
        // through to "Rides Listing".
        initActionBar()

        if (isEditFlag) {
            viewModel.rideCategoryName = intent.getStringExtra("rideCategory")
            // Map the stored category key to its display name when editing
            viewModel.mainCategoryName = when (viewModel.mainCategoryName) {
                "VEHICLE" -> {
                    "Rides"
                }
                "PROPERTY" -> {
                    "Places"
                }
                "THINGS" -> {
                    "Things"
                }
                else -> viewModel.mainCategoryName
            }

            if (viewModel.rideCategoryName != null) {
                // Only these two ride kinds set up the rides category; other values are ignored.
                if ("SHARED_VEHICLE" == viewModel.rideCategoryName) {
                    setUpRidesCategory("SHARED_VEHICLE")
                } else if ("RENT_VEHICLE" == viewModel.rideCategoryName) {
                    setUpRidesCategory("RENT_VEHICLE")
                }
            }

            val id = intent.getStringExtra("title3")
            // Without a "title3" id, edit mode loads nothing and the form starts empty.
            if (id != null) {
                viewModel.listingID = id
                viewModel.loadUpdateData()
            }

        }


        setUpUi()
        setUpListeners()
        setUpObservable()


        // Permission is requested only when not already granted, after the UI and observers are in
        // place.
        if (!checkPermission()) {
            requestPermission()
        }
    }


    private fun initActionBar() {
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // This throws if the theme gives the activity no action bar.
        Helpers.changeSupportActionHomeButton(this, supportActionBar!!)
        if (isEditFlag) {
            // Any key other than THINGS or PROPERTY, including VEHICLE, gets the Rides title.
            title = when (viewModel.mainCategoryName) {
                "THINGS" -> {
                    "Things Listing"
                }
                "PROPERTY" -> {
                    "Places Listing"
                }
                else -> {
                    "Rides Listing"
                }
            }
            findViewById<TextView?>(R.id.txtPost)?.text = "Update"
        } else {
            // If the "title1" extra is absent, the name is null and the title reads "null
            // Listing".
            title = "${viewModel.mainCategoryName} Listing"
            findViewById<TextView?>(R.id.txtPost)?.text = "Post"
        }
    }

}
