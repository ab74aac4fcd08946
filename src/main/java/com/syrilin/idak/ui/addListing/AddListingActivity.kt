/*
 * Runs the form for creating or editing a listing. Each field is collected through its own child
 * screen started for a result, and what comes back is written into the view model's
 * apiParametersModel and the on-screen lists. onCreate reads the launch extras, maps the stored
 * category key in edit mode and asks the view model to load the existing listing, then builds the
 * lists, the click handlers and the LiveData observers in that order. Posting hands the model to
 * createListing, and the view model answers through LiveData with progress, success, an error or
 * per-field validation messages; the observers turn these into an overlay, navigation, a snackbar
 * or red dots that clearValidations resets. The isProgress flag is shared by the post button, the
 * back handling and several observers, so a second post is ignored while one runs, and so is back.
 * Route stops and transport times can be chosen in either order, because whichever arrives second
 * copies the route's end points into the schedule.
 */
package com.syrilin.idak.ui.addListing

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syrilin.idak.R
import com.syrilin.idak.adapters.AddImageAdapter
import com.syrilin.idak.adapters.ContactPersonDisplayAdapter
import com.syrilin.idak.adapters.ListingCategoryAdapter
import com.syrilin.idak.adapters.RentalAdapter
import com.syrilin.idak.changeVisibility
import com.syrilin.idak.common.ExceptionHandler
import com.syrilin.idak.common.Helpers
import com.syrilin.idak.customviews.placePicker.AddressData
import com.syrilin.idak.customviews.snackymaster.Snacky
import com.google.android.material.snackbar.Snackbar
import com.syrilin.idak.model.Address
import com.syrilin.idak.model.AddressLocation
import com.syrilin.idak.model.ContactNumber
import com.syrilin.idak.model.Listing
import com.syrilin.idak.model.ListingTag
import com.syrilin.idak.model.ListingTagsByCategory
import com.syrilin.idak.model.LocationCordinate
import com.syrilin.idak.model.Photo
import com.syrilin.idak.model.Place
import com.syrilin.idak.model.PlaceDetail
import com.syrilin.idak.model.Rental
import com.syrilin.idak.model.ScheduleModel
import com.syrilin.idak.model.SelectedImage
import com.syrilin.idak.model.SingleListingResultModel
import com.syrilin.idak.model.SubCategory
import com.syrilin.idak.model.VehicleType
import com.syrilin.idak.ui.common.AdDescActivity
import com.syrilin.idak.ui.common.AdTitleActivity
import com.syrilin.idak.ui.common.AddTransportTimesActivity
import com.syrilin.idak.ui.common.SelectLocationActivity
import com.syrilin.idak.ui.monetization.checkout.CheckOutCartActivity
import com.canhub.cropper.CropImage
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.firebase.auth.FirebaseAuth
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance

/**
 * Deprecation warnings are silenced for the whole class, which relies on ViewModelProviders and on
 * the startActivityForResult and onActivityResult pair for every child screen.
 */
@Suppress("DEPRECATION")
class AddListingActivity : AppCompatActivity(), KodeinAware {

    /**
     * Implementing KodeinAware with the closest Kodein container lets the by instance() delegates
     * below resolve FirebaseAuth and the view model factory on first access.
     */
    override val kodein by closestKodein()
    private val auth: FirebaseAuth by instance()
    /**
     * Request code for the camera permission request; the answer is only passed on to the base
     * class in onRequestPermissionsResult.
     */
    private val PERMISSION_REQUEST_CODE = 200
    private val viewModelFactory: AddListingViewModelFactory by instance()

    /**
     * Each child screen is started with its own request code so onActivityResult can tell the
     * results apart; the values must stay distinct from one another and from
     * CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, which onActivityResult checks first.
     */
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

    /**
     * Created in onCreate before any other method touches it; the handlers read and write listing
     * data mostly through viewModel.apiParametersModel.
     */
    private lateinit var viewModel: AddListingViewModel
    /**
     * Taken from the "data" extra and only forwarded to the category picker as "title1".
     */
    private var mainCategoryId: String? = null
    /**
     * True while a create, update or load is running; it makes the post button ignore taps and
     * onBackPressed do nothing. The progress observers set it from the view model, and the place,
     * detail, category, success and error observers reset it to false.
     */
    private var isProgress: Boolean = false
    /**
     * Read once from the "title2" extra; it selects update over create when posting, and also
     * decides the action bar title, the post button text, the progress layout and what happens
     * after success.
     */
    private var isEditFlag: Boolean = false

    private var categoryAdapter: ListingCategoryAdapter? = null
    private lateinit var contactPersonDisplayAdapter: ContactPersonDisplayAdapter
    private lateinit var rentalAdapter: RentalAdapter
    private lateinit var selectedImageAdapter: AddImageAdapter
    /**
     * Position of the last tapped image slot, recorded by the image adapter's click handler.
     */
    private var selectedImagePosition = 0

    private var imageUri: Uri? = null
    var mUri: Uri? = null

    /**
     * Filled by locationSettings together with the two provider flags and the last location below.
     */
    lateinit var locationManager: LocationManager
    private var hasGPS = false
    private var hasNetwork = false
    private var locationReal: Location? = null

    /**
     * Last place detail applied to the form. populateGoogleData reads address components from this
     * field rather than from its parameter, so the field must be assigned before that call.
     */
    private var selectedPlaceDetail: PlaceDetail? = null
    /**
     * Coordinates of the listing, set from the address screen, from a chosen place or from a
     * loaded listing, and handed back to the address screen as "title1".
     */
    private var addressData: AddressData? = null

    /**
     * Ordered stops of the route: index 0 is the start and the last index the end, and both ends
     * are copied into the schedule entries. The list object is kept and refilled, never replaced.
     */
    private val stopsList: ArrayList<AddressLocation> = ArrayList()
    /**
     * Sub-categories currently chosen, sent to the category picker as "data"; replaced by the
     * picker's result and emptied when the ride type changes.
     */
    private var selectedSubCategoryList: ArrayList<SubCategory> = ArrayList()
    /**
     * Keeps this default until populateUpdateData stores the loaded listing's status in edit mode;
     * setDisableForEdit compares it against "PendingPayment".
     */
    private var listingStatus: String = "UnderReview"
    /**
     * Passed to the address screen as "title2". It starts true and becomes false for ride listings
     * and for loaded listings that carry no location.
     */
    private var isListingLocationVisibility = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_listing)

        // The factory comes from Kodein, and ViewModelProviders keeps the same view model across
        // configuration changes while the activity is re-created.
        viewModel =
                ViewModelProviders.of(this, viewModelFactory).get(AddListingViewModel::class.java)


        // The launch extras reuse generic keys: "title2" holds the edit flag, "data" the main
        // category id, "title1" the main category name and, further down, "title3" the listing id
        // and "rideCategory" the ride type.
        isEditFlag = intent.getBooleanExtra("title2", false)
        mainCategoryId = intent.getStringExtra("data")
        viewModel.mainCategoryName = intent.getStringExtra("title1")


        // Must run before the edit block below: in edit mode it compares mainCategoryName against
        // the stored keys THINGS and PROPERTY, which the mapping below then replaces with display
        // names. For example VEHICLE gives the title "Rides Listing" through the else branch.
        initActionBar()

        if (isEditFlag) {
            // In edit mode the ride type comes from the caller; only the two known values switch
            // the ride layout on, and any other value leaves the screen in its default layout.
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
                if ("SHARED_VEHICLE" == viewModel.rideCategoryName) {
                    // Runs before setUpUi creates categoryAdapter, so the category reset at the
                    // end of setUpRidesCategory is skipped on this path.
                    setUpRidesCategory("SHARED_VEHICLE")
                } else if ("RENT_VEHICLE" == viewModel.rideCategoryName) {
                    setUpRidesCategory("RENT_VEHICLE")
                }
            }

            // Without a listing id in "title3" nothing is loaded and the form stays empty, while
            // isEditFlag stays true.
            val id = intent.getStringExtra("title3")
            if (id != null) {
                viewModel.setListingID(id)
                // The loaded result arrives through singleListingDetailsObservable, which is
                // observed only later in setUpObservable; LiveData hands its latest value to an
                // observer when it becomes active, so the result is not lost by this order.
                viewModel.loadUpdateData()
            }

        }


        // These run in this order because the observers registered last fill the adapters that
        // setUpUi creates.
        setUpUi()
        setUpListeners()
        setUpObservable()


        // The camera permission is asked for on every creation while it is not granted, before the
        // user picks an image source.
        if (!checkPermission()) {
            requestPermission()
        }
    }


    private fun initActionBar() {
        // The home button is routed to onBackPressed in onOptionsItemSelected, so it shares the
        // leave confirmation.
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The !! requires the activity's theme to supply an action bar; without one this throws
        // during onCreate.
        Helpers.changeSupportActionHomeButton(this, supportActionBar!!)
        if (isEditFlag) {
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
            // txtPost is looked up as nullable and its text set through ?., so a layout without
            // that view is tolerated.
            findViewById<TextView?>(R.id.txtPost)?.text = "Update"
        } else {
            // For a new listing the title is built from the display name, for example "Places"
            // gives "Places Listing".
            title = "${viewModel.mainCategoryName} Listing"
            findViewById<TextView?>(R.id.txtPost)?.text = "Post"
        }
    }

    // Sets up the image, rental, category and contact lists of the screen and their adapters.
    private fun setUpUi() {
        // Only new listings pick a default ride type here: Rides starts as a rental and every
        // other category gets an empty ride type. In edit mode the caller's ride type set in
        // onCreate is kept.
        if (!isEditFlag) {
            when (viewModel.mainCategoryName) {
                "Rides" -> {
                    setUpRidesCategory("RENT_VEHICLE")
                    viewModel.rideCategoryName = "RENT_VEHICLE"
                }
                else -> {
                        viewModel.rideCategoryName = ""
                }
            }
        }
        // Tapping an empty slot or an image whose selected flag is false opens the gallery or
        // camera dialog; images loaded from an existing listing are flagged selected, so tapping
        // them opens nothing. Removing an image here only drops it from the view model's list.
        selectedImageAdapter = AddImageAdapter(
            onItemClickListener = { position, item ->
                selectedImagePosition = position
                if (item == null || !item.selected)
                    openSelectImageDialog()
            },
            removeItemClickListener = {
                viewModel.selectedImageContainers.remove(it)
            }
        )

        with(findViewById<RecyclerView>(R.id.rvImageList)) {
            // Nested scrolling is disabled and up to 20 off-screen item views are kept in the
            // cache, so scrolling back over recent images reuses them without rebinding.
            isNestedScrollingEnabled = false
            setItemViewCacheSize(20)
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this@AddListingActivity, LinearLayoutManager.HORIZONTAL, false)
            adapter = selectedImageAdapter
        }
        // Removing a rental updates both the adapter and apiParametersModel.rental, which the
        // rental screen receives as its starting list; the divider is hidden once no row is left.
        rentalAdapter = RentalAdapter(onRemoveItemClickListener = { position, item ->
            rentalAdapter.removeItem(position)
            viewModel.apiParametersModel.rental.remove(item)
            if (rentalAdapter.itemCount == 0)
                findViewById<View>(R.id.rentalsViewDivider).changeVisibility(false)

        })
        with(findViewById<RecyclerView>(R.id.rvRentals)) {
            layoutManager = LinearLayoutManager(this@AddListingActivity)
            adapter = rentalAdapter
            isNestedScrollingEnabled = false
        }
        // Removal also updates the selected sub-categories and the tags.
        categoryAdapter = ListingCategoryAdapter( onRemoveItemClickListener = { position, category ->
            viewModel.apiParametersModel.categories.remove(category._id)
            selectedSubCategoryList.remove(category)
            clearTags(viewModel.apiParametersModel.categories)
            categoryAdapter?.removeItem(position)
            viewModel.apiParametersModel.categories.remove(category._id)
            viewModel.getListingTags(viewModel.apiParametersModel.categories)
            categoryAdapter?.let{
                // The tags section is hidden once the last category row is removed.
                if (it.itemCount == 0){
                    findViewById<FrameLayout>(R.id.tagsFrameLayout).changeVisibility(false)
                }
            }
        })
        with(findViewById<RecyclerView>(R.id.rvCategories)) {
            layoutManager = LinearLayoutManager(this@AddListingActivity)
            adapter = categoryAdapter
            isNestedScrollingEnabled = false
        }



        // contactNumber is nullable in the model, so the ?.remove does nothing when no contacts
        // were set; the divider is left as it is.
        contactPersonDisplayAdapter = ContactPersonDisplayAdapter(this, { position, item ->
            contactPersonDisplayAdapter.removeItem(position)
            viewModel.apiParametersModel.contactNumber?.remove(item)
        })

        with(findViewById<RecyclerView>(R.id.rvPhones)) {
            layoutManager = LinearLayoutManager(this@AddListingActivity)
            adapter = contactPersonDisplayAdapter
            isNestedScrollingEnabled = false
        }
    }

    private fun setUpListeners() {
        // isProgress is set at once, before the view model reports createAdProgress, so a quick
        // second tap is ignored. All red dots are cleared first so only the messages of this
        // attempt mark rows again.
        findViewById<CardView>(R.id.postBtn).setOnClickListener {
            if (!isProgress) {
                isProgress = true
                clearValidations("All")
                // Requires a signed-in Firebase user; currentUser!! throws when nobody is signed
                // in.
                viewModel.apiParametersModel.userId = auth.currentUser!!.uid
                // The same call covers both cases, with isEditFlag passed through; the outcome
                // comes back through createAdSuccess, errorMessage and the validation LiveData.
                viewModel.createListing(isEditFlag)
            }
        }
        // The two ride-type cards switch the layout and reset the chosen categories through
        // setUpRidesCategory.
        findViewById<CardView>(R.id.rentalCardView).setOnClickListener {
            setUpRidesCategory("RENT_VEHICLE")
        }
        findViewById<CardView>(R.id.sharedCardView).setOnClickListener {
            setUpRidesCategory("SHARED_VEHICLE")
        }
        // Each field row opens its own screen with the current value in "data" and a dedicated
        // request code; onActivityResult writes the returned value back.
        findViewById<ConstraintLayout>(R.id.rentalsLayout).setOnClickListener {
            val intent = Intent(this, AdRentalActivity::class.java)
            intent.putExtra("data", viewModel.apiParametersModel.rental)
            startActivityForResult(intent, AD_RENTAL_CODE)
        }
        findViewById<ConstraintLayout>(R.id.categoriesLayout).setOnClickListener {
            val intent = Intent(this, AddCategoryActivity::class.java)
            // For Rides the category picker also gets "title3" set to true; other categories don't
            // send that extra.
            if (viewModel.mainCategoryName == "Rides")
                intent.putExtra("title3", true)
            intent.putExtra("data", selectedSubCategoryList)
            intent.putExtra("title1", mainCategoryId)
            startActivityForResult(intent, AD_CATEGORY_CODE)
        }
        findViewById<ConstraintLayout>(R.id.tagsLayout).setOnClickListener {
            val intent =
                AddTagsActivity.getIntent(
                    this,
                    viewModel.apiParametersModel.categories,
                    viewModel.selectedListingTags
                )
            startActivityForResult(intent, AD_TAGS_CODE)
        }
        findViewById<ConstraintLayout>(R.id.listingVehicleType).setOnClickListener {
            val intent = Intent(this, AdVehicleTypeActivity::class.java)
            intent.putExtra("data", viewModel.apiParametersModel.vehicleTypeId)
            startActivityForResult(intent, AD_VEHICLE_TYPE_CODE)
        }
        findViewById<ConstraintLayout>(R.id.emailLayout).setOnClickListener {
            val intent = Intent(this, AdEmailActivity::class.java)
            intent.putExtra("data", viewModel.apiParametersModel.contactEmail)
            startActivityForResult(intent, AD_EMAIL_CODE)
        }
        findViewById<ConstraintLayout>(R.id.addressLayout).setOnClickListener {
            val intent = Intent(this, AdAddressActivity::class.java)
            // The address screen gets the current address under "data", the coordinates under
            // "title1" and the location-visibility flag under "title2".
            intent.putExtra("data", viewModel.apiParametersModel.address)
            intent.putExtra("title1", addressData)
            intent.putExtra("title2", isListingLocationVisibility)
            startActivityForResult(intent, AD_ADRESS_CODE)
        }
        findViewById<ConstraintLayout>(R.id.listingCity).setOnClickListener {
            // Opens the location picker with "title1" set to true; the chosen city comes back
            // under SELECT_LOCATION_CODE.
            val intent = Intent(this, SelectLocationActivity::class.java)
            intent.putExtra("title1", true)
            startActivityForResult(intent, SELECT_LOCATION_CODE)
        }
        findViewById<ConstraintLayout>(R.id.phoneLayout).setOnClickListener {
            val intent = Intent(this, AdContactPersonsActivity::class.java)
            intent.putExtra("data", viewModel.apiParametersModel.contactNumber)
            startActivityForResult(intent, AD_CONTACT_CODE)
        }

        findViewById<ConstraintLayout>(R.id.routeLayout).setOnClickListener {
            // With stops already chosen the route editor opens on them; otherwise the location
            // picker starts a new route. Both get the stops as JSON and share AD_ROUTE_CODE, so
            // either result lands in the same branch.
            if (stopsList.size > 0) {
                val intent = Intent(this, RoutePathActivity::class.java)
                intent.putExtra("data", Gson().toJson(stopsList).toString())
                startActivityForResult(intent, AD_ROUTE_CODE)

            } else {
                val intent = Intent(this, SelectLocationActivity::class.java)
                intent.putExtra("data", Gson().toJson(stopsList).toString())
                startActivityForResult(intent, AD_ROUTE_CODE)
            }
        }

        findViewById<ConstraintLayout>(R.id.timesLayout).setOnClickListener {
            val intent = Intent(this, AddTransportTimesActivity::class.java)
            // Only the putExtra is conditional: the times screen always opens, and gets the
            // schedule as JSON only when there is at least one entry. A null or empty schedule
            // sends no extra.
            if (viewModel.scheduleList.value?.isEmpty() == false)
            intent.putExtra("data", Gson().toJson(viewModel.scheduleList.value))
            startActivityForResult(intent, AD_TRANSPORT_TIME_CODE)
        }
        findViewById<ConstraintLayout>(R.id.descriptionLayout).setOnClickListener {
            val intent = Intent(this, AdDescActivity::class.java)
            intent.putExtra("data", viewModel.apiParametersModel.description)
            startActivityForResult(intent, AD_DESC_CODE)
        }
        findViewById<ConstraintLayout>(R.id.nameLayout).setOnClickListener {
            val intent = Intent(this, AdTitleActivity::class.java)
            intent.putExtra("title1", viewModel.apiParametersModel.title)
            // Places asks the title screen for "title2" true; the AD_NAME_CODE branch then accepts
            // either a Place or a plain string under "data".
            if (viewModel.mainCategoryName == "Places") {
                intent.putExtra("title2", true)
            } else {
                intent.putExtra("title2", false)
            }
            startActivityForResult(intent, AD_NAME_CODE)
        }
    }

    private fun checkPermission(): Boolean {
        // Checks only the camera permission.
        return ContextCompat.checkSelfPermission(
            applicationContext, Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED
    }

    private fun requestPermission() {
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), PERMISSION_REQUEST_CODE)
    }

    /**
     * The permission result is only passed on to the base class; nothing in the class reacts to
     * it.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The home button goes through onBackPressed, so it shows the same leave dialog and is
            // ignored while isProgress is true; the base call still runs afterwards.
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setUpObservable() {
        // A place is applied only when it differs from the last one applied, so a repeat of the
        // same value is skipped; for example null followed by null never reaches the !!, while a
        // null after a real place throws there. The field is assigned before populateGoogleData
        // because that method reads address components from the field.
        viewModel.selectedPlaceDetail.observe(this, object : Observer<PlaceDetail> {
            override fun onChanged(placeDetail: PlaceDetail?) {
                if (selectedPlaceDetail != placeDetail) {
                    selectedPlaceDetail = placeDetail!!
                    populateGoogleData(placeDetail)
                }
                isProgress = false
            }
        })
        // The loaded listing fills the form; a null result only ends the progress state.
        viewModel.singleListingDetailsObservable.observe(this, object : Observer<SingleListingResultModel?> {
            override fun onChanged(listingResultModel: SingleListingResultModel?) {
                listingResultModel?.let { populateUpdateData(it) }
                isProgress = false
            }
        })
        // Rental rows mirror the view model's list, and the divider shows only when there is at
        // least one rental.
        viewModel.propertyRentalList.observe(this, object : Observer<List<Rental>> {
            override fun onChanged(rentalList: List<Rental>) {
                rentalAdapter.updateRentalList(rentalList)
                if (rentalList.size > 0) changeVisibility(findViewById(R.id.rentalsViewDivider), true)
                else changeVisibility(findViewById(R.id.rentalsViewDivider), false)
            }
        })
        viewModel.listingTagsByCategoryObservable.observe(this, object : Observer<List<ListingTagsByCategory>> {
            override fun onChanged(tagsByCategory: List<ListingTagsByCategory>) {
                // An empty result clears the existing list in place, so every holder of that list
                // sees it emptied; a non-empty result replaces the reference, and the cast
                // requires the view model to post an ArrayList.
                if (tagsByCategory.size == 0) viewModel.availableTagsByCategory.clear()
                else viewModel.availableTagsByCategory = (tagsByCategory as ArrayList<ListingTagsByCategory>)
            }
        })
        // Only ends the progress state; the category rows are filled from the picker result and
        // from the loaded listing.
        viewModel.categoriesObservable.observe(this, object : Observer<List<SubCategory>> {
            override fun onChanged(categories: List<SubCategory>) {
                isProgress = false
            }
        })
        viewModel.contactPersonList.observe(this, object : Observer<List<ContactNumber>> {
            override fun onChanged(contactPersonList: List<ContactNumber>) {
                // Contact rows are refreshed from the view model, and the divider follows whether
                // any contact remains.
                contactPersonDisplayAdapter.updateContactPersonList(contactPersonList)
                if (contactPersonList.size > 0) changeVisibility(findViewById(R.id.phoneViewDivider), true)
                else changeVisibility(findViewById(R.id.phoneViewDivider), false)
            }
        })
        // Entry 0 fills the morning row and entry 1 the evening row; further entries are not
        // shown. For example a one-entry list shows the morning row and hides the evening row, an
        // empty list hides both, and null leaves both rows as they were.
        viewModel.scheduleList.observe(this, object : Observer<List<ScheduleModel>?> {
            override fun onChanged(scheduleList: List<ScheduleModel>?) {
                scheduleList?.let {
                    if (it.isNotEmpty()) {
                        findViewById<ConstraintLayout>(R.id.travelingTimesMorningLayout).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.txtMorningStart).text = it[0].startTime
                        findViewById<TextView>(R.id.txtMorningEnd).text = it[0].endTime
                        if (it.size > 1) {
                            findViewById<ConstraintLayout>(R.id.travelingTimesEveningLayout).visibility =
                                View.VISIBLE
                            findViewById<TextView>(R.id.txtEveningStart).text = it[1].startTime
                            findViewById<TextView>(R.id.txtEveningEnd).text = it[1].endTime
                        } else findViewById<ConstraintLayout>(R.id.travelingTimesEveningLayout).visibility =
                            View.GONE
                    } else {
                        findViewById<ConstraintLayout>(R.id.travelingTimesMorningLayout).visibility = View.GONE
                        findViewById<ConstraintLayout>(R.id.travelingTimesEveningLayout).visibility = View.GONE
                    }
                }
            }
        })
        // Create or update progress and load progress drive the same overlay and the same
        // isProgress flag, so either one blocks posting and back navigation while it runs.
        viewModel.createAdProgress.observe(this, object : Observer<Boolean> {
            override fun onChanged(inProgress: Boolean) {
                if (inProgress) showProgress()
                else hideProgress()
                isProgress = inProgress
            }
        })
        viewModel.loadAdProgress.observe(this, object : Observer<Boolean> {
            override fun onChanged(inProgress: Boolean) {
                if (inProgress) showProgress()
                else hideProgress()
                isProgress = inProgress
            }
        })
        viewModel.adDescription.observe(this, object : Observer<String?> {
            override fun onChanged(adDescription: String?) {
                findViewById<TextView>(R.id.txtDescription).text = adDescription
            }
        })
        // In edit mode the caller gets RESULT_OK with an empty intent. A new listing goes on to
        // checkout under the "data" extra instead. The screen finishes on both paths. A null
        // listing passes through as a null extra.
        viewModel.createAdSuccess.observe(this, object : Observer<Listing?> {
            override fun onChanged(listing: Listing?) {
                if (isEditFlag) {
                    val intent = Intent()
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                } else {
                    val intent = Intent(this@AddListingActivity, CheckOutCartActivity::class.java)
                    intent.putExtra("data", listing)
                    startActivity(intent)
                    finish()
                }
                isProgress = false
            }
        })
        viewModel.errorMessage.observe(this, object : Observer<Exception?> {
            override fun onChanged(exception: Exception?) {
                exception?.let {
                    // The failure is logged with the user id, the operation and the whole
                    // apiParametersModel; when nobody is signed in, the null uid becomes the text
                    // "null" through toString. The user only sees a generic message for the
                    // operation.
                    val errorMessage = if (isEditFlag) {
                        ExceptionHandler.FirebaseIssueLog(
                            auth.currentUser?.uid.toString(),
                            "Updating Ad - " + it.message,
                            viewModel.apiParametersModel
                        )
                        "Error Occurred when updating the ad. Please try again."
                    } else {
                        ExceptionHandler.FirebaseIssueLog(
                            auth.currentUser?.uid.toString(),
                            "Posting Ad - " + it.message,
                            viewModel.apiParametersModel
                        )
                        "Error Occurred when creating the ad. Please try again."
                    }
                    Snacky.builder().setActivity(this@AddListingActivity).setText(errorMessage).setDuration(Snackbar.LENGTH_LONG).error().show()
                }
                // Reset on every change, including a null exception, so the post button works
                // again after a failure.
                isProgress = false
            }
        })

        // Each validation observer follows the same rule: a non-empty message shows the row's red
        // dot and recolours its label with whiteAsh, while null or an empty message changes
        // nothing. Marks are removed only by clearValidations, on the next post or when that field
        // gets a new value.
        viewModel.titleValidation.observe(this, object : Observer<String?> {
            override fun onChanged(textMessage: String?) {
                if (textMessage != null && !textMessage.isEmpty()) {
                    changeVisibility(findViewById(R.id.imgNameRedDot), true)
                    findViewById<TextView>(R.id.txtViewName).setTextColor(ContextCompat.getColor(this@AddListingActivity, R.color.whiteAsh))
                }
            }
        })
        viewModel.tagsValidation.observe(this, object : Observer<String?> {
            override fun onChanged(textMessage: String?) {
                if (textMessage != null && !textMessage.isEmpty()) {
                    changeVisibility(findViewById(R.id.imgTagsRedDot), true)
                    findViewById<TextView>(R.id.txtViewTags).setTextColor(ContextCompat.getColor(this@AddListingActivity, R.color.whiteAsh))
                }
            }
        })
        viewModel.routeValidation.observe(this, object : Observer<String?> {
            override fun onChanged(textMessage: String?) {
                // Route errors are marked by the route observer registered further below.
            }
        })
        viewModel.addressValidation.observe(this, object : Observer<String?> {
            override fun onChanged(textMessage: String?) {
                if (textMessage != null && !textMessage.isEmpty()) {
                    changeVisibility(findViewById(R.id.imgAddressRedDot), true)
                    findViewById<TextView>(R.id.txtViewAddress).setTextColor(ContextCompat.getColor(this@AddListingActivity, R.color.whiteAsh))
                }
            }
        })
        viewModel.contactValidation.observe(this, object : Observer<String?> {
            override fun onChanged(textMessage: String?) {
                if (textMessage != null && !textMessage.isEmpty()) {
                    changeVisibility(findViewById(R.id.imgPhoneRedDot), true)
                    findViewById<TextView>(R.id.txtViewPhone).setTextColor(ContextCompat.getColor(this@AddListingActivity, R.color.whiteAsh))
                }
            }
        })
        viewModel.descValidation.observe(this, object : Observer<String?> {
            override fun onChanged(textMessage: String?) {
                if (textMessage != null && !textMessage.isEmpty()) {
                    changeVisibility(findViewById(R.id.imgDescriptionRedDot), true)
                    findViewById<TextView>(R.id.txtViewDescription).setTextColor(ContextCompat.getColor(this@AddListingActivity, R.color.whiteAsh))
                }
            }
        })
        viewModel.imagesValidation.observe(this, object : Observer<String?> {
            override fun onChanged(textMessage: String?) {
                if (textMessage != null && !textMessage.isEmpty()) {
                    changeVisibility(findViewById(R.id.imgImagesRedDot), true)
                    findViewById<TextView>(R.id.txtViewImage).setTextColor(ContextCompat.getColor(this@AddListingActivity, R.color.whiteAsh))
                }
            }
        })
        // Category errors mark the Categories row.
        viewModel.propertyCategoryValidation.observe(this, object : Observer<String?> {
            override fun onChanged(textMessage: String?) {
                if (textMessage != null && !textMessage.isEmpty()) {
                    changeVisibility(findViewById(R.id.imgCategoriesRedDot), true)
                    findViewById<TextView>(R.id.txtViewCategory).setTextColor(ContextCompat.getColor(this@AddListingActivity, R.color.whiteAsh))
                }
            }
        })
        // This error is not tied to a row; the message is shown as an error snackbar instead.
        viewModel.propertyIDValidation.observe(this, object : Observer<String?> {
            override fun onChanged(textMessage: String?) {
                if (textMessage != null && !textMessage.isEmpty()) {
                    textMessage?.let {
                        Snacky.builder().setActivity(this@AddListingActivity).setText(it).error().show()
                    }
                }
            }
        })
        viewModel.rentalValidation.observe(this, object : Observer<String?> {
            override fun onChanged(textMessage: String?) {
                if (textMessage != null && !textMessage.isEmpty()) {
                    changeVisibility(findViewById(R.id.imgRentalRedDot), true)
                    findViewById<TextView>(R.id.txtViewRental).setTextColor(ContextCompat.getColor(this@AddListingActivity, R.color.whiteAsh))
                }
            }
        })
        // A listing location error marks the same Address row as addressValidation.
        viewModel.listingLocationValidation.observe(this, object : Observer<String?> {
            override fun onChanged(textMessage: String?) {
                if (textMessage != null && !textMessage.isEmpty()) {
                    changeVisibility(findViewById(R.id.imgAddressRedDot), true)
                    findViewById<TextView>(R.id.txtViewAddress).setTextColor(ContextCompat.getColor(this@AddListingActivity, R.color.whiteAsh))
                }
            }
        })
        viewModel.vehicleTypeValidation.observe(this, object : Observer<String?> {
            override fun onChanged(textMessage: String?) {
                if (textMessage != null && !textMessage.isEmpty()) {
                    changeVisibility(findViewById(R.id.imgVehicleTypeRedDot), true)
                    findViewById<TextView>(R.id.txtViewVehicleType).setTextColor(ContextCompat.getColor(this@AddListingActivity, R.color.whiteAsh))
                }
            }
        })
        viewModel.locationIdValidation.observe(this, object : Observer<String?> {
            override fun onChanged(textMessage: String?) {
                if (textMessage != null && !textMessage.isEmpty()) {
                    changeVisibility(findViewById(R.id.imgCityRedDot), true)
                    findViewById<TextView>(R.id.txtViewCity).setTextColor(ContextCompat.getColor(this@AddListingActivity, R.color.whiteAsh))
                }
            }
        })
        viewModel.locationIdValidation.observe(this, object : Observer<String?> {
            override fun onChanged(textMessage: String?) {
                if (textMessage != null && !textMessage.isEmpty()) {
                    changeVisibility(findViewById(R.id.imgCityRedDot), true)
                    findViewById<TextView>(R.id.txtViewCity).setTextColor(ContextCompat.getColor(this@AddListingActivity, R.color.whiteAsh))
                }
            }
        })
        viewModel.routeValidation.observe(this, object : Observer<String?> {
            override fun onChanged(textMessage: String?) {
                if (textMessage != null && !textMessage.isEmpty()) {
                    changeVisibility(findViewById(R.id.imgRouteRedDot), true)
                    findViewById<TextView>(R.id.txtViewRoute).setTextColor(ContextCompat.getColor(this@AddListingActivity, R.color.whiteAsh))
                }
            }
        })
        // Times errors mark the Times row.
        viewModel.timeScheduleValidation.observe(this, object : Observer<String?> {
            override fun onChanged(textMessage: String?) {
                if (textMessage != null && !textMessage.isEmpty()) {
                    changeVisibility(findViewById(R.id.imgTimesRedDot), true)

                    findViewById<TextView>(R.id.txtViewTimes).setTextColor(ContextCompat.getColor(this@AddListingActivity, R.color.whiteAsh))
                }
            }
        })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cropped images are matched by the cropper's own request code; a successful crop adds the
        // cropped URI as a new local image.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            val result = CropImage.getActivityResult(data)
            if (resultCode == Activity.RESULT_OK) {
                // Any new image clears the Images mark.
                clearValidations("Images")

                val resultUri: Uri? = result?.uriContent
                val selectedImage = SelectedImage()
                selectedImage.imageURI = resultUri
                selectedImage.imageUrl = null
                selectedImage.fromUrl = false
                selectedImage.selected = false
                // An image goes into the view model's list only when the adapter accepts it, so
                // the adapter and selectedImageContainers stay in step.
                if (selectedImageAdapter.addImage(selectedImage)) {
                    viewModel.selectedImageContainers.add(selectedImage)
                }

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                val error: Exception? = result!!.error
            }
        } else if (requestCode == ACTIVITY_CAMERA_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                clearValidations("Images")

                // The camera intent carries no output URI, so the result is the bitmap in the
                // "data" extra; Helpers.getUriFromBitmap turns it into a URI like the other
                // sources give. The cast to Bitmap throws if the extra is missing.
                val extras = data?.extras
                val imageBitmap = if (data != null && extras != null) extras["data"] else null
                val uriFromBitmap = Helpers.getUriFromBitmap(this, imageBitmap as Bitmap)
                val selectedImage = SelectedImage()
                selectedImage.imageURI = uriFromBitmap
                selectedImage.imageUrl = null
                selectedImage.fromUrl = false
                selectedImage.selected = false
                if (selectedImageAdapter.addImage(selectedImage)) {
                    viewModel.selectedImageContainers.add(selectedImage)
                }
            }
        } else if (requestCode == ACTIVITY_SELECT_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                clearValidations("Images")
                // A multi-select pick returns clipData; a single pick returns only data.data,
                // handled further down.
                if (data?.clipData != null) {
                    // At most 10 images are taken from a multiple selection
                    val count = if (data.clipData!!.itemCount > 10) 10 else data.clipData!!.itemCount
                    // For example 13 picked images give count 10, so only indexes 0 to 9 are read
                    // and the rest are dropped without notice.
                    for (i in 0 until count) {
                        val imageUri = data.clipData!!.getItemAt(i).uri
                        val selectedImage = SelectedImage()
                        selectedImage.imageURI = imageUri
                        selectedImage.imageUrl = null
                        selectedImage.fromUrl = false
                        selectedImage.selected = false
                        if (selectedImageAdapter.addImage(selectedImage)) {
                            viewModel.selectedImageContainers.add(selectedImage)
                        }
                    }
                } else if (data?.data != null) {
                    val imageUri = data.data

                    val selectedImage = SelectedImage()
                    selectedImage.imageURI = imageUri
                    selectedImage.imageUrl = null
                    selectedImage.fromUrl = false
                    selectedImage.selected = false
                    if (selectedImageAdapter.addImage(selectedImage)) {
                        viewModel.selectedImageContainers.add(selectedImage)
                    }

                }
            }
        } else if (requestCode == AD_RENTAL_CODE) {
            // The rental screen must return its list under "data"; rentals!! throws when the extra
            // is missing. The divider is set here and again by the propertyRentalList observer.
            if (resultCode == Activity.RESULT_OK) {
                clearValidations("Rental")
                val rentals: List<Rental>? =
                    data?.getParcelableArrayListExtra("data")
                viewModel.updateRentals(rentals)
                if (rentals!!.size > 0) {
                    findViewById<View>(R.id.rentalsViewDivider).changeVisibility(true)
                } else
                    findViewById<View>(R.id.rentalsViewDivider).changeVisibility(false)

            }

        } else if (requestCode == AD_CATEGORY_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                clearValidations("Categories")

                // The returned list replaces selectedSubCategoryList, so the next picker launch
                // starts from it; a missing extra leaves that list emptied.
                val categoryList = data?.getParcelableArrayListExtra<SubCategory>("data")

                selectedSubCategoryList.clear()
                if (categoryList != null)
                    selectedSubCategoryList = categoryList

                // With categories chosen, the view model and the rows are updated, tags outside
                // the chosen categories are dropped, the tags section is shown and tags for the
                // new set are fetched.
                if (categoryList != null && categoryList.isNotEmpty()) {
                    viewModel.updateCategoryList(categoryList)
                    categoryAdapter?.setItem(categoryList)

                    // clearTags reads apiParametersModel.categories, so it runs after
                    // updateCategoryList.
                    clearTags(viewModel.apiParametersModel.categories)

                    findViewById<FrameLayout>(R.id.tagsFrameLayout).changeVisibility(true)

                    viewModel.getListingTags(viewModel.apiParametersModel.categories)
                } else {
                    // With no category chosen, the tags section is hidden and every selected tag
                    // is cleared.
                    findViewById<FrameLayout>(R.id.tagsFrameLayout).changeVisibility(false)
                    clearAllTags()

                }
            }

        } else if (requestCode == AD_VEHICLE_TYPE_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                clearValidations("VehicleType")

                // Only the id is stored in the model and only the name is shown;
                // populateUpdateData later sets just the id and leaves this label as it is.
                val vehicleType = data?.getParcelableExtra<VehicleType>("data")
                if (vehicleType != null) {
                    viewModel.apiParametersModel.vehicleTypeId = vehicleType._id
                    findViewById<TextView>(R.id.txtVehicleType).text = vehicleType.name
                }
            }

        } else if (requestCode == AD_EMAIL_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // An empty or missing email leaves the previous value and label as they were, and
                // no validation mark is cleared.
                val email = data?.getStringExtra("data")
                if (!email.isNullOrEmpty()) {
                    findViewById<TextView>(R.id.txtEmail).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.txtEmail).text = email
                    viewModel.updateEmail(email)
                }
            }
        } else if (requestCode == AD_ADRESS_CODE) {
            // Needs data, since the coordinates below are read from it unconditionally.
            if (resultCode == Activity.RESULT_OK && data != null) {
                clearValidations("Address")

                val address = data.getParcelableExtra<Address>("data")
                if (address != null) {
                    findViewById<TextView>(R.id.txtAddress).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.txtAddress).text =
                        address.apartment_number + ", \n " + address.street + ", \n " + address.city + "."
                    viewModel.updateAddress(address)
                }

                // The address screen must also return coordinates under "title1"; the !! on
                // latitude and longitude throws otherwise. Coordinates are stored latitude first,
                // for example latitude 6.9 and longitude 79.8 become [6.9, 79.8], and
                // populateUpdateData reads them back in the same order.
                addressData = data.getParcelableExtra("title1")
                val location: MutableList<Double> = ArrayList()
                location.add(addressData?.latitude!!)
                location.add(addressData?.longitude!!)

                viewModel.apiParametersModel.location = LocationCordinate("Point", location)
                viewModel.apiParametersModel.lat = addressData?.latitude
                viewModel.apiParametersModel.lang = addressData?.longitude
                Log.d("location", viewModel.apiParametersModel.toString())

            }
        } else if (requestCode == SELECT_LOCATION_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // Only name_en is shown; location_id is stored as text in locationId.
                clearValidations("City")

                val selectedLocation: AddressLocation? = data?.getParcelableExtra("data")
                if (selectedLocation != null) {
                    findViewById<TextView>(R.id.txtCity).text = selectedLocation.name_en
                    viewModel.apiParametersModel.locationId = selectedLocation.location_id.toString()
                }
            }

        } else if (requestCode == AD_CONTACT_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                clearValidations("Phone")

                // The returned list replaces the contacts in both the model and the view model's
                // display list; with no list only the divider is hidden and the previous contacts
                // remain.
                val contactList: ArrayList<ContactNumber>? = data.getParcelableArrayListExtra("data")
                if (contactList != null) {
                    viewModel.apiParametersModel.contactNumber = contactList
                    viewModel.updateContactPersons(contactList)
                    findViewById<View>(R.id.phoneViewDivider).changeVisibility(true)
                } else
                    findViewById<View>(R.id.phoneViewDivider).changeVisibility(false)

            }
        } else if (requestCode == AD_ROUTE_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                clearValidations("Route")
                // A missing list leaves the previous route untouched. Otherwise stopsList is
                // refilled in place and the chips are rebuilt from scratch so no stale stop
                // remains.
                val stopList: List<AddressLocation>? = data?.getParcelableArrayListExtra("data")
                if (stopList != null) {
                    stopsList.clear()
                    stopsList.addAll(stopList)

                    findViewById<ChipGroup>(R.id.routeChipGroup).removeAllViews()
                    for (location in stopList) {
                        val chip = Chip(this)
                        // The 10dp horizontal padding is converted to pixels with the screen
                        // density, for example 10dp at a density of 3 gives 30px.
                        val paddingDp = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            10f, resources.displayMetrics
                        ).toInt()

                        chip.setPadding(paddingDp, 0, paddingDp, 0)
                        chip.text = location.name_en
                        chip.chipIcon = ContextCompat.getDrawable(this, R.drawable.ic_stops)

                        // Every stop except the last one gets a forward arrow
                        if (stopList.last().postcode != location.postcode) {
                            // The test compares postcodes, so a stop that shares the last stop's
                            // postcode also gets no arrow.
                            chip.isCloseIconVisible = true
                            chip.closeIcon =
                                ContextCompat.getDrawable(this, R.drawable.ic_arrow_forward)
                        }
                        findViewById<ChipGroup>(R.id.routeChipGroup).addView(chip)
                    }

                    findViewById<ConstraintLayout>(R.id.routeDetLayout).changeVisibility(true)
                    // Reading index 0 requires the route screen to return at least one stop; an
                    // empty list throws here.
                    findViewById<TextView>(R.id.txtStartRoute).text = stopsList[0].name_en
                    findViewById<TextView>(R.id.txtEndRoute).text = stopsList[stopsList.size - 1].name_en

                    // If times were chosen before the route, the schedule entries are re-pointed
                    // at the new route's ends (entry 1 as the return leg), so the two screens can
                    // be filled in either order.
                    if (viewModel.apiParametersModel.schedule.size > 0) {
                        viewModel.apiParametersModel
                            .schedule[0].startLocation = stopsList[0].location_id.toString()
                        viewModel.apiParametersModel
                            .schedule[0].endLocation = stopsList[stopsList.size - 1].location_id.toString()
                    }
                    // Example: stops [A, B, C] with two schedule entries give entry 0 from A to C
                    // and entry 1 from C to A, both as location_id text. Entries past index 1 are
                    // left as they were.
                    if (viewModel.apiParametersModel.schedule.size > 1) {
                        viewModel.apiParametersModel.schedule[1].startLocation = stopsList[stopsList.size - 1].location_id.toString()
                        viewModel.apiParametersModel.schedule[1].endLocation = stopsList[0].location_id.toString()
                    }

                    // The view model receives the stops only after the schedule entries have been
                    // re-pointed.
                    viewModel.updateStopslist(stopsList)
                }
            }
        } else if (requestCode == AD_TRANSPORT_TIME_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                clearValidations("Times")

                // The times screen returns the schedule as JSON, and the TypeToken keeps the
                // element type for Gson. A missing extra makes fromJson return null and isNotEmpty
                // then throws, so the extra must be present.
                val scheduleModelString = data.getStringExtra("data")
                val listType: Type = object : TypeToken<List<ScheduleModel?>?>() {}.type
                val scheduleModelList = Gson().fromJson<List<ScheduleModel>>(scheduleModelString, listType)

                if (scheduleModelList.isNotEmpty()) {
                    // Endpoints come from apiParametersModel.route rather than stopsList. Example:
                    // route [A, B, C] gives entry 0 from A to C and, with a second entry, entry 1
                    // from C to A; entries past index 1 keep the locations the times screen set.
                    if (viewModel.apiParametersModel.route.isNotEmpty()) {
                        scheduleModelList[0].startLocation = viewModel.apiParametersModel.route[0]
                        scheduleModelList[0].endLocation =
                            viewModel.apiParametersModel
                                .route[viewModel.apiParametersModel.route.size - 1]

                        if (scheduleModelList.size > 1) {
                            scheduleModelList[1].startLocation = viewModel.apiParametersModel
                                .route[viewModel.apiParametersModel.route.size - 1]
                            scheduleModelList[1].endLocation = viewModel.apiParametersModel.route[0]
                        }
                    }
                }
                viewModel.updateSchedulelist(scheduleModelList)
            }

        } else if (requestCode == AD_DESC_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                clearValidations("Description")

                val description = data?.getStringExtra("data")
                // A null description keeps the old one; the text view is updated by the
                // adDescription observer, not here.
                if (description != null) {
                    viewModel.setDescription(description)
                }
            }
        } else if (requestCode == AD_NAME_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                clearValidations("Name")

                // A Place is tried first and takes precedence; only when none came back is "data"
                // read as a plain title, and a blank title is ignored.
                val place = data?.getParcelableExtra<Place?>("data")
                if (place != null) {
                    viewModel.setSelectedPlace(place)
                    findViewById<TextView>(R.id.txtName).text = place.name
                } else {
                    val name = data?.getStringExtra("data")
                    if (!name.isNullOrBlank()) {
                        viewModel.setTitle(name)
                        findViewById<TextView>(R.id.txtName).text = name
                    }
                }
            }

        } else if (requestCode == AD_TAGS_CODE) {
            if (resultCode == Activity.RESULT_OK) {

                // The tag screen's list replaces the selected tags and the count label, for
                // example three tags show "3 - #tags". The tags mark is cleared only when a list
                // came back.
                val tagList = data?.getParcelableArrayListExtra<ListingTag>("data")
                if (tagList != null) {
                    clearValidations("tags")

                    viewModel.setSelectedTags(tagList)
                    findViewById<TextView>(R.id.txtTagCount).text = "${tagList.size} - #tags"
                }
            }
        }
    }

    // Dims the fields that can't be changed unless the listing is still waiting for payment.
    private fun setDisableForEdit(){
        // Only the alpha of the tags, name and category sections changes; their click handlers
        // stay in place. Any status other than PendingPayment, including the UnderReview default,
        // dims them.
        if(!listingStatus.equals("PendingPayment")) {
            findViewById<FrameLayout>(R.id.tagsFrameLayout).alpha = 0.5f
            findViewById<ConstraintLayout>(R.id.nameLayout).alpha = 0.5f
            findViewById<ConstraintLayout>(R.id.categoriesLayout).alpha = 0.5f
        }
    }

    private fun clearAllTags(){
        // Hands an empty list to the view model and blanks the tag count.
        val tagsList: ArrayList<ListingTag> = arrayListOf()
        viewModel.setSelectedTags(tagsList)
        findViewById<TextView>(R.id.txtTagCount).text = ""
    }

    // Keeps only the selected tags that belong to one of the given sub categories.
    private fun clearTags(subCategoryList: ArrayList<String>){
        // Example: selected tags with subCategory x, y and x and categories [x] keep the two x
        // tags. A sub-category listed twice in subCategoryList adds each matching tag twice.
        val tagsList: ArrayList<ListingTag> = arrayListOf()
        for (tag in viewModel.selectedListingTags) {
            for (subCategory in subCategoryList) {
                if (tag.subCategory == subCategory) {
                    tagsList.add(tag)
                }
            }
        }
        // The matches are gathered in a separate list first because clearing or adding to
        // selectedListingTags while looping over it would throw ConcurrentModificationException.
        viewModel.selectedListingTags.clear()
        viewModel.selectedListingTags.addAll(tagsList)
        // The view model gets its own refilled list back, and the label then shows the remaining
        // count, or nothing when every tag was dropped.
        viewModel.setSelectedTags(viewModel.selectedListingTags)
        if(viewModel.selectedListingTags.isNotEmpty()){
            findViewById<TextView>(R.id.txtTagCount).text = "${viewModel.selectedListingTags.size} - #tags"
        } else {
            findViewById<TextView>(R.id.txtTagCount).text = ""
        }
    }

    private fun openSelectImageDialog() {
        // The dialog answers true for the camera and false for the gallery. The gallery intent
        // allows several images, which come back through clipData under ACTIVITY_SELECT_IMAGE.
        Helpers.showGalleryCameraDialog(this) { camera ->
            if (camera) {
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                startActivityForResult(intent, ACTIVITY_CAMERA_REQUEST)
            } else {
                val intent = Intent()
                intent.type = "image/*"
                intent.action = Intent.ACTION_GET_CONTENT
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), ACTIVITY_SELECT_IMAGE)
            }

        }
    }

    /**
     * Replaces the form's images, address and coordinates with the data of a chosen place. All
     * images, local picks included, are removed first; place photos are then added by URL and the
     * image URL list is rebuilt from the containers.
     */
    fun populateGoogleData(placeDetail: PlaceDetail){

        viewModel.selectedImageContainers.clear()
        selectedImageAdapter.clearAllImage()

        if (placeDetail.photos != null)
        {
            clearValidations("Images")
            val photos: List<Photo>? = placeDetail.photos
            // Takes at most the first 10 photos of the place.
            photos?.forEachIndexed { index, photo ->
                if (index < 10) {
                    // A skipped photo still uses up one of the 10 indexes, for example 12 photos
                    // with one missing reference among the first 10 give 9 images.
                    if (photo.photo_reference!= null) {
                        val photoUrl = Helpers.getPlacePhotoUrl(photo.photo_reference!!)
                        val image = SelectedImage()
                        image.fromUrl = true
                        image.imageUrl = photoUrl
                        image.selected = false
                        viewModel.selectedImageContainers.add(image)
                        selectedImageAdapter.addImage(image)
                        // The whole list is redrawn after each added photo.
                        selectedImageAdapter.notifyDataSetChanged()

                    }
                }
            }
        }

        // imageUrls takes only containers with a non-empty URL, so after this call it lists
        // exactly the place photos that were added.
        var imageUrlAdded = arrayListOf<String>()
        viewModel.selectedImageContainers.forEach { image ->
            if (!image.imageUrl.isNullOrEmpty()) {
                imageUrlAdded.add(image.imageUrl!!)
            }
        }
        viewModel.apiParametersModel.imageUrls = imageUrlAdded

        findViewById<TextView>(R.id.txtAddress).text = placeDetail.formatted_address

        var address =  Address()
        // Address parts come from selectedPlaceDetail; when a type appears in several components
        // the last one wins, and parts that are absent stay as Address() created them.
        if (selectedPlaceDetail?.address_components != null)
        {
            val addressComponent = selectedPlaceDetail!!.address_components
            addressComponent?.forEach { component ->
                if (component.types?.contains("street_number") == true) {
                    address.apartment_number = component.long_name
                }
                if (component.types?.contains("route") == true) {
                    address.street = component.long_name
                }
                if (component.types?.contains("sublocality") == true) {
                    address.city = component.long_name
                }
            }
        }
        // The city id comes from the view model; an id of 0 blanks the city name, whatever the
        // components said.
        address.cityId = viewModel.cityId
        if (address.cityId == 0){
            address.city = ""
        }
        viewModel.apiParametersModel.website = selectedPlaceDetail?.website
        viewModel.apiParametersModel.address = address
        clearValidations("Address")
        viewModel.updateAddress(address)
        findViewById<TextView>(R.id.txtAddress).visibility = View.VISIBLE
        // The label joins apartment_number, street and city with commas and line breaks and ends
        // with a full stop, replacing the formatted address set above; with a city id of 0 the
        // last line is just the full stop.
        findViewById<TextView>(R.id.txtAddress).text = address.apartment_number+", \n "+address.street+", \n "+address.city+"."
        // Coordinates come from the view model's selectedPlace, not from placeDetail; when either
        // is missing, location keeps its old value while lat and lang below are still overwritten,
        // possibly with null.
        if (viewModel.selectedPlace.value?.geometry?.location?.lat != null && viewModel.selectedPlace.value?.geometry?.location?.lng != null) {
            addressData = AddressData(viewModel.selectedPlace.value?.geometry?.location?.lat!!, viewModel.selectedPlace.value?.geometry?.location?.lng!!)
            viewModel.apiParametersModel.location = LocationCordinate("Point", mutableListOf(addressData!!.latitude, addressData!!.longitude))
        }
        viewModel.apiParametersModel.lat = viewModel.selectedPlace.value?.geometry?.location?.lat

        viewModel.apiParametersModel.lang = viewModel.selectedPlace.value?.geometry?.location?.lng
    }

    /**
     * Fills the listing form from a loaded listing: title, images, description, rentals,
     * categories, tags, location, contacts, address, route and schedule.
     */
    private fun populateUpdateData(listingResultModel: SingleListingResultModel)
    {
        if(listingResultModel.listDetails!=null)
        {
            // The server status is kept only in edit mode; the !! requires the loaded listing to
            // carry a status.
            if (isEditFlag) listingStatus = listingResultModel.listDetails!!.status!!

            findViewById<TextView>(R.id.txtName).text = listingResultModel.listDetails!!.title
           listingResultModel.listDetails!!.title?.let { viewModel.setTitle(it) }
            // Loaded images are flagged fromUrl and selected, so the image adapter's click handler
            // won't open the picker for them.
            selectedImageAdapter.clearAllImage()
            listingResultModel.listDetails!!.imageUrls?.forEach { images->
                val image = SelectedImage()
                image.imageURI  = null
                image.imageUrl = images
                image.fromUrl = true
                image.selected = true

                selectedImageAdapter.addImage(image)
                viewModel.selectedImageContainers.add(image)

            }

           listingResultModel.listDetails!!.description?.let { viewModel.setDescription(it) }
            listingResultModel.listDetails!!.rental?.let {viewModel.updateRentals(it)}
            listingResultModel.listDetails!!.category?.let {
                viewModel.updateCategoryList(it)
                categoryAdapter?.setItem(it)
                selectedSubCategoryList.clear()
                // The cast requires the loaded category list to be an ArrayList; that list object
                // itself becomes selectedSubCategoryList.
                selectedSubCategoryList = it as (ArrayList<SubCategory>)
                if(it.size>0) {
                    changeVisibility(findViewById<FrameLayout>(R.id.tagsFrameLayout), true)
                    // Tags are restored only inside a non-empty category list, together with the
                    // count label.
                    if (listingResultModel.listDetails?.tags?.isNotEmpty() == true) {
                        viewModel.setSelectedTags(listingResultModel.listDetails!!.tags!!)
                        findViewById<TextView>(R.id.txtTagCount).text = "${listingResultModel.listDetails?.tags?.size} - #tags"
                    }
                }
            }

            listingResultModel.listDetails!!.location?.let {
                // Coordinates are read latitude first, matching how the address handler stores
                // them; a location without coordinates throws at the !!. A listing with no
                // location turns isListingLocationVisibility off for the address screen.
                addressData =  AddressData(it.coordinates!![0], it.coordinates!![1])
                viewModel.apiParametersModel.location = it
                viewModel.apiParametersModel.lat  = it.coordinates?.get(0)
                viewModel.apiParametersModel.lang = it.coordinates?.get(1)
            } ?: run {
                isListingLocationVisibility = false
            }

            // Only the first email is used; the label is shown even for an empty list, with its
            // text left as it was.
            listingResultModel.listDetails!!.contactEmail?.let {
                findViewById<TextView>(R.id.txtEmail).visibility = View.VISIBLE
                if(it.isNotEmpty()){
                    findViewById<TextView>(R.id.txtEmail).text = it[0]
                    viewModel.updateEmail(it[0])
                }
            }

            listingResultModel.listDetails!!.vehicleType?.let {
                viewModel.apiParametersModel.vehicleTypeId = it
            }
            // Ride listings show the route card, and the city row only when the listing has a
            // city; every other category hides the city row.
            if (viewModel.mainCategoryName =="Rides"){
                changeVisibility(findViewById<FrameLayout>(R.id.routeCardView), true)

                if(listingResultModel.listDetails!!.city !=null)
                {
                    changeVisibility(findViewById<ConstraintLayout>(R.id.listingCity), true)
                    findViewById<TextView>(R.id.txtCity).text = listingResultModel.listDetails?.city?.name_en
                    viewModel.apiParametersModel.locationId = listingResultModel.listDetails?.city?.location_id.toString()
                }else {
                    changeVisibility(findViewById<ConstraintLayout>(R.id.listingCity), false)
                }

            }else {
                changeVisibility(findViewById<ConstraintLayout>(R.id.listingCity), false)
            }

            if(listingResultModel.listDetails!!.address !=null ){
                // An address requires the listing to also have a city, whose location_id is copied
                // into cityId; city!! throws otherwise. Without an address the whole address row
                // is hidden.
                listingResultModel.listDetails!!.address!!.cityId = listingResultModel.listDetails!!.city!!.location_id
               listingResultModel.listDetails!!.address?.let {
                   findViewById<TextView>(R.id.txtAddress).visibility = View.VISIBLE
                   findViewById<TextView>(R.id.txtAddress).text = "${it.apartment_number}, \n ${it.street}, \n ${it.city}."
                   viewModel.updateAddress(it)
               }
            }else{
                changeVisibility(findViewById<ConstraintLayout>(R.id.addressLayout), false)
            }

            listingResultModel.listDetails!!.contactNumber?.let {
                viewModel.apiParametersModel.contactNumber = it
                viewModel.updateContactPersons(it)
            }

            // An empty or missing route is skipped; otherwise stopsList, the chips and the start
            // and end labels are rebuilt the same way as in the route result handler.
            listingResultModel.listDetails!!.route?.takeIf { it.isNotEmpty() }?.let { addressLocationList ->
                stopsList.clear()
                stopsList.addAll(addressLocationList)

                findViewById<ChipGroup>(R.id.routeChipGroup).removeAllViews()
                for (location in addressLocationList) {
                    val chip = Chip(this)
                    val paddingDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        10F, resources.displayMetrics
                    ).toInt()
                    chip.setPadding(paddingDp, 0, paddingDp, 0)
                    chip.text = location.name_en
                    chip.chipIcon = ContextCompat.getDrawable(this, R.drawable.ic_stops)
                    if (addressLocationList.last().postcode != location.postcode) {
                        chip.isCloseIconVisible = true
                        chip.closeIcon = ContextCompat.getDrawable(this, R.drawable.ic_arrow_forward)
                    }
                    findViewById<ChipGroup>(R.id.routeChipGroup).addView(chip)
                }
                stopsList.apply {
                    if (isNotEmpty()) {
                        changeVisibility(findViewById<ConstraintLayout>(R.id.routeDetLayout), true)
                        findViewById<TextView>(R.id.txtStartRoute).text = get(0).name_en
                        findViewById<TextView>(R.id.txtEndRoute).text = get(size - 1).name_en
                    }
                }

                // Set each schedule's start and end to the first and last stop
                if(viewModel.apiParametersModel.schedule.isNotEmpty()){
                    // This rewrites every schedule already held, not only the first two.
                    for (index in 0 until viewModel.apiParametersModel.schedule.size){
                        viewModel.apiParametersModel.schedule[index].startLocation = stopsList.get(0).location_id.toString()
                        viewModel.apiParametersModel.schedule[index].endLocation =stopsList.get(stopsList.size-1).location_id.toString()
                    }

                }
                viewModel.updateStopslist(stopsList)
            }

            // Stored schedule items are converted one by one. The route block above runs first,
            // but the endpoints here come from apiParametersModel.route, not from stopsList, and
            // indexing entry 0 expects at least one converted item whenever a route exists.
            listingResultModel.listDetails!!.schedule?.let { schedule ->
                val scheduleModel: ArrayList<ScheduleModel> = arrayListOf()
                for (scheduleItem in schedule){
                    scheduleModel.add(scheduleItem.convertToScheduleModel())
                }
                if(viewModel.apiParametersModel.route.isNotEmpty()) {
                    scheduleModel[0].startLocation = viewModel.apiParametersModel.route[0]
                    scheduleModel[0].endLocation = viewModel.apiParametersModel.route[viewModel.apiParametersModel.route.size - 1]
                    // Only the first two entries get route endpoints, entry 1 as the return leg.
                    // Later entries keep their converted locations.
                    if (scheduleModel.size>1){
                        scheduleModel[1].startLocation = viewModel.apiParametersModel.route[viewModel.apiParametersModel.route.size - 1]
                        scheduleModel[1].endLocation = viewModel.apiParametersModel.route[0]
                    }
                }
                viewModel.updateSchedulelist(scheduleModel)
            }

        }
    }

    /**
     * Keys are matched exactly and case-sensitively: "tags" is lowercase while the others start
     * with a capital, and an unknown key changes nothing. "All" resets every row, including the
     * email row, which has no key of its own.
     */
    private fun clearValidations(addListingValidationType: String) {

        when (addListingValidationType) {
            "All" -> {
                findViewById<ImageView>(R.id.imgNameRedDot).changeVisibility(false)
                findViewById<TextView>(R.id.txtViewName)
                    .setTextColor(ContextCompat.getColor(this, R.color.text_view_color))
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

        // In edit mode the whole form and the button are hidden during progress; for a new listing
        // the form stays visible behind the overlay and the shield.
        if(isEditFlag) {
            findViewById<ScrollView>(R.id.addLisingScrollView).changeVisibility(false)
            findViewById<CardView>(R.id.postBtn).changeVisibility(false)
        } else {
            findViewById<FrameLayout>(R.id.clickOverlay).visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.clickShield).visibility = View.VISIBLE
        }
    }

    private fun hideProgress() {
        // Resets the views of both the edit and the create layouts, so it needs no mode check.
        findViewById<ScrollView>(R.id.addLisingScrollView).changeVisibility(true)
        findViewById<CardView>(R.id.postBtn).changeVisibility(true)

        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        findViewById<FrameLayout>(R.id.clickOverlay).visibility = View.GONE
        findViewById<FrameLayout>(R.id.clickShield).visibility = View.GONE
    }

    private fun setUpRidesCategory(selectedItem: String) {
        // Ride listings use a city and a route instead of an address, so the address row is hidden
        // and the address screen is told there is no listing location.
        findViewById<ConstraintLayout>(R.id.addressLayout).changeVisibility(false)
        isListingLocationVisibility = false
        findViewById<ConstraintLayout>(R.id.listingCity).changeVisibility(true)
        findViewById<FrameLayout>(R.id.routeCardView).changeVisibility(true)

        // The chosen card gets one background colour and the other card the other colour, so the
        // two cards always show opposite states.
        if (selectedItem == "RENT_VEHICLE") {
            viewModel.rideCategoryName = "RENT_VEHICLE"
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
            viewModel.rideCategoryName = "SHARED_VEHICLE"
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

        // Switching ride type drops every chosen category from the model, the picked list and the
        // rows. Before setUpUi has created categoryAdapter, as on the edit path in onCreate,
        // nothing is cleared; tags are left as they are.
        if (categoryAdapter != null) {
            viewModel.apiParametersModel.categories.clear()
            selectedSubCategoryList.clear()
            categoryAdapter?.clearAll()
        }
    }

    private fun locationSettings() {
        // Opens the system location settings when neither the GPS nor the network provider is
        // enabled; otherwise Helpers.getLocation supplies a location that is kept in locationReal.
        locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
        hasGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        hasNetwork = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)

        if (!hasGPS && !hasNetwork) {
            startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
        } else {
            locationReal = Helpers.getLocation(locationManager)
        }
    }

    override fun onBackPressed() {
        // While a request runs the back press is swallowed. Otherwise a confirmation dialog
        // decides, and only the leave answer reaches the base handler.
        if (!isProgress) {
            Helpers.showConformationDialog(
                this, "Leave", getString(R.string.listing_leave_message),
                getString(R.string.leavePage), getString(R.string.stayHere)
            ) { leave ->
                if (leave) {
                    super.onBackPressed()
                }
            }
        }
    }
}
