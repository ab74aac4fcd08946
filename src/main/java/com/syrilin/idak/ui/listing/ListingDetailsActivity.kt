/*
 * Displays a single listing. onCreate works out the listing id from the intent, configureUI sets
 * up the lists and asks ListingViewModel for the listing, and configureObservable attaches the
 * LiveData observers through which populateListingData fills the screen once the listing arrives.
 * The phone, email, location, share, wish list and report actions read the listing held by the
 * view model and do nothing until it has loaded; wish list and report also need a signed-in user
 * and otherwise show a sign-in warning. Editing opens AddListingActivity with request code
 * ADDLISTING, and any return from it reloads the listing. Scrolling past half the screen height
 * fades out the bottom bar and fades in a toolbar overlay.
 */
package com.syrilin.idak.ui.listing

import android.animation.ObjectAnimator
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.viewpager.widget.ViewPager

import com.syrilin.idak.Constants
import com.syrilin.idak.R
import com.syrilin.idak.adapters.RelatedListingAdapter
import com.syrilin.idak.adapters.StopsAdapter
import com.syrilin.idak.adapters.ViewPageAdapter
import com.syrilin.idak.changeVisibility
import com.syrilin.idak.common.Helpers
import com.syrilin.idak.common.ToastUtils
import com.syrilin.idak.customviews.snackymaster.Snacky
import com.syrilin.idak.model.AddressLocation
import com.syrilin.idak.model.ListingDetails
import com.syrilin.idak.model.SingleListingResultModel
import com.syrilin.idak.model.SubCategory
import com.syrilin.idak.ui.addListing.AddListingActivity
import com.syrilin.idak.ui.common.ContactListDialogFragment
import com.syrilin.idak.ui.landing.LandingActivity
import com.syrilin.idak.ui.reportAds.ReportAdsActivity
import com.syrilin.idak.ui.wishlist.WishListViewModel
import com.syrilin.idak.ui.wishlist.WishListViewModelFactory
import com.bdom.tools.utilitymethods.ScreenUtils
import com.bumptech.glide.Glide
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.dynamiclinks.ktx.androidParameters
import com.google.firebase.dynamiclinks.ktx.dynamicLinks
import com.google.firebase.dynamiclinks.ktx.googleAnalyticsParameters
import com.google.firebase.dynamiclinks.ktx.iosParameters
import com.google.firebase.dynamiclinks.ktx.shortLinkAsync
import com.google.firebase.dynamiclinks.ktx.socialMetaTagParameters
import com.google.firebase.ktx.Firebase

import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance

import me.relex.circleindicator.CircleIndicator

/**
 * Shows one listing. The id comes from the "data" extra or, failing that, from the launch URI's
 * "listingId" query parameter (the link shared from here) or its last path segment. The "title1"
 * extra switches on edit mode, which shows the edit card and hides the related listings and the
 * bottom bar.
 */
class ListingDetailsActivity : AppCompatActivity(), KodeinAware {
    private val mTag = "ListingDetailsActivity"
    override val kodein: Kodein by closestKodein()
    private val viewModelFactory: ListingViewModelFactory by instance()
    private lateinit var viewModel: ListingViewModel
    private val wishListViewModelFactory: WishListViewModelFactory by instance()
    /**
     * Set only in populateListingData, and read directly by the edit and report handlers. Because
     * it is lateinit, reading it before the first listing arrives throws.
     */
    private lateinit var listingDetails: ListingDetails
    private lateinit var wishListViewModel: WishListViewModel
    val auth: FirebaseAuth by instance()
    private lateinit var relatedListingAdapter: RelatedListingAdapter
    /**
     * Starts empty and is overwritten in onCreate from the "data" extra or the launch URI.
     * getListingDetails treats null and empty the same way and leaves the screen.
     */
    private var listingId: String? = ""
    private lateinit var viewPageAdapter: ViewPageAdapter
    private lateinit var rentalAdapter: RentalDetailsAdapter
    private var isEditableOption = false
    /**
     * Request code for the edit screen. onActivityResult reloads the listing whenever this code
     * comes back, whatever the result code is.
     */
    private val ADDLISTING = 677
    private var isComingFromURL = false
    /**
     * Kept in step from two sources: the loaded listing's addedToWishList flag and the wish list
     * view model's observer. It decides whether the next wish list tap adds or removes the
     * listing.
     */
    private var isAddedToWishList = false
    private var isAnimateDone: Boolean = false

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_listing_details)
        // On KitKat devices the status bar is made translucent. On Lollipop and later the flag is
        // cleared again and the bar colour is set to transparent instead. Together with the layout
        // flags below, this lets the image pager draw behind the status bar.
        if (Build.VERSION.SDK_INT in Build.VERSION_CODES.KITKAT..Build.VERSION_CODES.KITKAT_WATCH) {
            Helpers.setWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,true,this.window)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Helpers.setWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,false,this.window)
            window.statusBarColor = Color.TRANSPARENT
        }
        // The custom action bar is installed but hidden at once. Navigation uses the in-layout
        // btnBack and imgLogo views instead.
        supportActionBar?.setCustomView(R.layout.layout_custom_action_bar2)
        supportActionBar?.hide()
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(ListingViewModel::class.java)
        wishListViewModel = ViewModelProviders.of(this, wishListViewModelFactory).get(WishListViewModel::class.java)
        listingId = intent?.extras?.getString("data")
        // Edit mode is read independently of where the id comes from, so a URI launch is never in
        // edit mode unless the extra is also present.
        isEditableOption = intent.extras?.getBoolean("title1") ?: false
        if (listingId.isNullOrEmpty()) {
            intent.apply {
                val action: String? = intent.action
                val data: Uri? = intent.data
                if (data != null) {
                    // A query parameter wins over the path. For example, a URI ending in
                    // "/openListingInfo?listingId=a1" yields "a1", while one ending in
                    // "/listing/a1" with no query yields "a1" from the last segment.
                    listingId = data.getQueryParameter("listingId") ?: data.lastPathSegment
                    isComingFromURL = true
                }
            }
        }
        // Order matters here: configureUI requests the listing and creates the adapters that
        // populateListingData later fills. The observers are attached afterwards. LiveData hands
        // its latest value to an observer once the activity is started, so registering them after
        // the request does not lose the result.
        configureUI()
        setUpListeners()
        configureObservable()
    }


    /*
    * Configure the initial UI
    *
    * */
    private fun configureUI(){
        // In edit mode the related listings and the bottom bar are hidden and the edit card is
        // shown; otherwise the reverse.
        findViewById<View>(R.id.layout_listing_related).changeVisibility(!isEditableOption)
        findViewById<View>(R.id.bottomBarLayout).changeVisibility(!isEditableOption)
        findViewById<CardView>(R.id.editOptionLayout).changeVisibility(isEditableOption)
        isAnimateDone = false
        // Issued before the adapters below are created. The data only reaches the views through
        // the observers, which run after onCreate returns.
        getListingDetails()

        //charge Details
        findViewById<RecyclerView>(R.id.rvCharges).layoutManager = LinearLayoutManager(this)
        rentalAdapter = RentalDetailsAdapter()
        findViewById<RecyclerView>(R.id.rvCharges).adapter = rentalAdapter
        // Nested scrolling is turned off so these lists scroll together with the outer
        // NestedScrollView and do not scroll on their own.
        findViewById<RecyclerView>(R.id.rvCharges).isNestedScrollingEnabled = false

        //related listing adapter
        findViewById<RecyclerView>(R.id.relatedListingContainer).layoutManager =
            LinearLayoutManager(this)
        // Tapping a related listing opens a new instance of this activity on top of the current
        // one, carrying only the id. That instance is not the task root, so its back action simply
        // finishes it.
        relatedListingAdapter = RelatedListingAdapter {
            val intent = Intent(this, ListingDetailsActivity::class.java)
            intent.putExtra("data", it._id)
            startActivity(intent)
        }
        findViewById<RecyclerView>(R.id.relatedListingContainer).adapter = relatedListingAdapter
        findViewById<RecyclerView>(R.id.relatedListingContainer).isNestedScrollingEnabled = false
    }

    /*
    * This will get listingDetails when constructed or after editing
    * */
    private fun getListingDetails(){

        // With no id, the activity leaves through onBackPressed (landing screen or finish) and
        // then shows a toast.
        if (listingId.isNullOrEmpty()) {
            this@ListingDetailsActivity.onBackPressed()
            Toast.makeText(this, "A listing object is needed", Toast.LENGTH_SHORT).show()
        } else {
            // Guests are sent with an empty user id instead of being blocked, so a listing can be
            // viewed without signing in.
            if (auth.currentUser?.uid != null) {
                viewModel.updateListingID(auth.currentUser?.uid!!, listingId!!)
            } else {
                viewModel.updateListingID("", listingId!!)
            }
        }
    }

    /*
    * Set up all the listeners
    * */
    private fun setUpListeners() {
        findViewById<ImageView>(R.id.imgLogo).setOnClickListener {
            // Scrolls back to the top over 600 ms. The logo only becomes visible once the user has
            // scrolled past half the screen height, as set in the listener below.
            findViewById<NestedScrollView>(R.id.scrollContainer).smoothScrollTo(0,0,600)
        }
        findViewById<CardView>(R.id.btnEdit).setOnClickListener {
            // The edit screen receives the listing id as "title3", the first category's main
            // category id as "data" and its identifier as "title1", plus "title2" set to true. The
            // transport type is added only when a category exists. The result comes back through
            // onActivityResult with ADDLISTING.
            val intent = Intent(this, AddListingActivity::class.java)
            intent.putExtra("title3",listingDetails._id)
            intent.putExtra("data", listingDetails.category?.firstOrNull()?.mainCategory?._id)
            intent.putExtra("title1", listingDetails.category?.firstOrNull()?.mainCategory?.identifier)
            //Get the first category in the list for editing
            if (!listingDetails.category.isNullOrEmpty()){
                intent.putExtra("rideCategory",listingDetails.category!![0].transportType)
            }
            intent.putExtra("title2", true)
            startActivityForResult(intent, ADDLISTING)
        }

        // Switches between two states at half the screen height. For example, on a 2000 px tall
        // screen, a scrollY below 1000 shows the bottom bar and hides the toolbar background,
        // title and logo; at 1000 or more the reverse happens. The animations restart on every
        // scroll event, not only when the threshold is crossed.
        findViewById<NestedScrollView>(R.id.scrollContainer).setOnScrollChangeListener(
            NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
                 if (scrollY < ScreenUtils.screenHeight / 2){
                     findViewById<View>(R.id.bottomBarLayout).animate()
                         .alpha(1f)
                         .setDuration(400)
                         .start()
                     findViewById<FrameLayout>(R.id.toolBarBackgroundLayer)
                         .animate()
                         .alpha(0f)
                         .setDuration(200)
                         .start()
                     findViewById<TextView>(R.id.txtTitle)
                         .animate()
                         .alpha(0f)
                         .setDuration(200)
                         .start()
                     findViewById<ImageView>(R.id.imgLogo)
                         .animate()
                         .alpha(0f)
                         .setDuration(200)
                         .start()
                 }else{
                     findViewById<View>(R.id.bottomBarLayout).animate()
                         .alpha(0f)
                         .setDuration(400)
                         .start()
                     findViewById<FrameLayout>(R.id.toolBarBackgroundLayer)
                         .animate()
                         .alpha(1f)
                         .setDuration(200)
                         .start()
                     findViewById<TextView>(R.id.txtTitle)
                         .animate()
                         .alpha(1f)
                         .setDuration(200)
                         .start()
                     findViewById<ImageView>(R.id.imgLogo)
                         .animate()
                         .alpha(1f)
                         .setDuration(200)
                         .start()

                 }
        });

        //report button
        findViewById<TextView>(R.id.textViewReportAds).setOnClickListener {
            // Nothing happens until a listing has loaded. The sign-in check uses
            // FirebaseAuth.getInstance() rather than the injected auth. The report screen gets the
            // listing type as "data" and the view model's listing id as "title1".
            viewModel.listingDetails?.let {
                if(FirebaseAuth.getInstance().currentUser!=null) {
                    val intent = Intent(this, ReportAdsActivity::class.java)
                    intent.putExtra("data", listingDetails.__typeOfListing)
                    intent.putExtra("title1", viewModel.listingId)
                    startActivity(intent)
                }else{
                    openSignInIntent()
                }
            }
        }
        //phone container
        findViewById<FrameLayout>(R.id.phoneContainer).setOnClickListener {
            viewModel.listingDetails?.contactNumber?.let {
                // The contact numbers are copied into an ArrayList for the dialog. If the listing
                // or its numbers are null, the tap does nothing.
                ContactListDialogFragment.newInstance(ArrayList(it))
                    .show(this.supportFragmentManager, "ContactDialog")
            }


        }
        // email container
        findViewById<FrameLayout>(R.id.emailContainer).setOnClickListener {
            viewModel.listingDetails?.let {
                if (it.contactEmail.isNullOrEmpty().not()){
                    it.contactEmail?.let {list ->
                        if (list.isNotEmpty()){
                            // Only the first address is used. Both checks above are needed because
                            // the list can be null, or present but empty.
                            Helpers.sendEmailIntent(this, list[0])
                        }
                    }
                }
            }

        }
        //location
        findViewById<FrameLayout>(R.id.locationContainer).setOnClickListener {
            viewModel.listingDetails?.let {
                it.location?.coordinates?.let {
                    // The first two coordinates become latitude and longitude, in that order, so
                    // at least two entries must be present.
                    Helpers.googleNavigationIntent(this, LatLng(it[0],it[1]))
                }
            }
        }
        //share container
        findViewById<FrameLayout>(R.id.shareContainer).setOnClickListener {
            generateDynamicLink()
        }
        //wishlist
        findViewById<FrameLayout>(R.id.wishListContainer)
            .setOnClickListener{
                // A signed-out user gets the sign-in warning even before the listing has loaded. A
                // signed-in user's tap is ignored until the listing exists.
                if (auth.currentUser != null) {
                    if (viewModel.listingDetails != null) {

                        // The final argument chooses between removing (false) and adding (true),
                        // based on the current isAddedToWishList. The type is always
                        // Constants.ListingType.PROPERTY, whatever the listing's own type.
                        if (isAddedToWishList){
                            // user need to remove this from wish list
                            viewModel.listingDetails?.apply { wishListViewModel.addToWishList(auth.currentUser?.uid!!, Constants.ListingType.PROPERTY, this._id!!, false) }
                        }else{
                            //user need to add this listing as wishlisted
                            viewModel.listingDetails?.apply { wishListViewModel.addToWishList(auth.currentUser?.uid!!, Constants.ListingType.PROPERTY, this._id!!, true) }
                        }
                    }
                } else {
                    openSignInIntent()
                }
            }

        findViewById<ImageView>(R.id.btnBack).setOnClickListener { onBackPressed() }
    }


    /**
     * Does nothing until a listing has loaded, like the other bottom bar buttons.
     */
    private fun generateDynamicLink() {
        // This local copy shadows the lateinit field, so the field is never read here and cannot
        // throw.
        val listingDetails = viewModel.listingDetails ?: return
        // A listing without categories passes null, and the string template writes it as the text
        // "null".
        val link = generateLink(listingDetails._id, listingDetails.category?.firstOrNull()?.let {
            it._id
        })
        // The short link carries Android and iOS parameters, campaign data and a preview (the first
        // image, if any). Only a successful task is shared. A cancel is ignored. A failure shows a
        // toast with the error message, or the fallback string if there is none.
        Firebase.dynamicLinks.shortLinkAsync {
            this.link = Uri.parse(link)
            domainUriPrefix = "https://links.example"
            androidParameters(packageName) {}
            googleAnalyticsParameters {
                source = "iDakApp"
                medium = "share"
                campaign = "share"
            }
            iosParameters("com.syrilin.mnk.Idak") { }
            socialMetaTagParameters {
                title = listingDetails.title ?: ""
                description = listingDetails.description ?: ""
                listingDetails.imageUrls?.firstOrNull()?.let { imageUrl = Uri.parse(it) }
            }
        }
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    // A null shortLink still reaches shareLink, where it becomes the text "null".
                    shareLink(task.result.shortLink)
                }
            }
            .addOnCanceledListener { }
            .addOnFailureListener {
                ToastUtils.showToast(this, it.message ?: getString(R.string.fallback_error),ToastUtils.TYPES.ERROR)
            }
    }

    //generate the link that opens this listing
    private fun generateLink(listingId: String?, categoryId:String?): String = "https://www.app.example/openListingInfo?listingId=$listingId&categoryId=$categoryId"

    //start Share Activity
    private fun shareLink(uri: Uri?) {
        // Sends plain text through the system chooser so that the user picks the target app.
        Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, uri.toString())
            type = "text/plain"
        }.also {
            startActivity(Intent.createChooser(it, "Share Listing"))
        }
    }

    /*
    * Configure Live data from the listing and wish list View Models
    * */
    private fun configureObservable() {
        viewModel.listingObservable.observe(this, Observer {
            this.populateListingData(it)
        })

        viewModel.errorMessage.observe(this, Observer {
            // The view model's message is ignored; any error shows the same fixed text over the
            // content.
            findViewById<TextView>(R.id.txtNoData).text = "This Listing not available!"
            findViewById<View>(R.id.noListing).changeVisibility(true)
        })

        // While loading, the content is made invisible rather than gone, so it keeps its layout
        // space. The edit card returns according to the mode once loading ends.
        viewModel.initialLoading.observe(this, Observer {
            if (it) {
                findViewById<NestedScrollView>(R.id.scrollContainer).visibility = View.INVISIBLE
                findViewById<CardView>(R.id.editOptionLayout).visibility = View.INVISIBLE
                findViewById<ProgressBar>(R.id.progressIndicator).visibility = View.VISIBLE
            } else {
                findViewById<NestedScrollView>(R.id.scrollContainer).visibility = View.VISIBLE
                findViewById<CardView>(R.id.editOptionLayout).changeVisibility(isEditableOption)
                findViewById<ProgressBar>(R.id.progressIndicator).visibility = View.GONE
            }
            // In edit mode the bottom bar stays hidden as set in configureUI. Otherwise it is
            // hidden only while loading.
            if (!isEditableOption) {
                findViewById<View>(R.id.bottomBarLayout).changeVisibility(!it)
            }
        })

        /*
        * Add To Wish List process observer
        * */
        wishListViewModel.addToWishListProgress.observe(this, Observer {
            // The icon and its spinner swap places, so exactly one of them is visible at a time.
            if (it){
                findViewById<ImageView>(R.id.icoWishList).changeVisibility(false)
                findViewById<ProgressBar>(R.id.addToWishListProgress).changeVisibility(true)
            }else{
                findViewById<ImageView>(R.id.icoWishList).changeVisibility(true)
                findViewById<ProgressBar>(R.id.addToWishListProgress).changeVisibility(false)
            }
        })

        /*
        * Check the listing is available in the list
        * */
        wishListViewModel.isAddedToWishListObserver().observe(this, Observer {
            // Updates the flag that the wish list tap reads, so the next tap does the opposite
            // action.
            isAddedToWishList = it
            if (it){
                findViewById<ImageView>(R.id.icoWishList).setColorFilter(ContextCompat.getColor(this, R.color.wish_list_button_active_color))
            }else{
                findViewById<ImageView>(R.id.icoWishList).setColorFilter(ContextCompat.getColor(this, android.R.color.white))
            }
        })

    }

    /*
    * Populate the received listing data
    * */
    private fun populateListingData(listingResult: SingleListingResultModel) {
        // Everything except the related listings depends on listDetails. If it is null, the screen
        // keeps its current content and only the related list below may update.
        listingResult.listDetails?.let { list ->
            this.listingDetails = list
            findViewById<TextView>(R.id.txtListingName).text = listingDetails.title
            findViewById<TextView>(R.id.txtTitle).text = listingDetails.title

            listingDetails.address?.let {
                // The full address is used only when all three parts are non-null, joined by
                // single spaces. For example, "12", "Main St" and "Town" give "12 Main St Town".
                // Otherwise the city's English name is used, and if there is no city the field is
                // hidden.
                if (it.apartment_number != null && it.street != null && it.city != null) {
                    findViewById<TextView>(R.id.txtAddrress).text =
                        listingDetails.address?.apartment_number + " " + listingDetails.address?.street + " " + listingDetails.address?.city
                } else if (listingDetails.city != null) {
                    findViewById<TextView>(R.id.txtAddrress).text =
                        listingDetails.city?.name_en
                } else {
                    findViewById<TextView>(R.id.txtAddrress).visibility = View.GONE
                }
            } ?: run {
                if (listingDetails.city != null) {
                    findViewById<TextView>(R.id.txtAddrress).text =
                        listingDetails.city?.name_en
                } else {
                    findViewById<TextView>(R.id.txtAddrress).visibility = View.GONE
                }
            }
            findViewById<TextView>(R.id.txtCategory).text =
                listingDetails.category?.joinToString(" | ") {
                    it.name ?: ""
                }

            // A new adapter is built on each load. Without image URLs it gets an empty list, so
            // the pager shows no pages.
            viewPageAdapter = ViewPageAdapter(
                this,
                listingDetails.imageUrls ?: ArrayList(),
                supportFragmentManager
            )
            findViewById<ViewPager>(R.id.viewPager).adapter = viewPageAdapter
            findViewById<CircleIndicator>(R.id.indicator)
                .setViewPager(findViewById<ViewPager>(R.id.viewPager))

            findViewById<TextView>(R.id.txtDescription).text = listingDetails.description

            if (!listingDetails.category.isNullOrEmpty()) {
                // The first category's icon is loaded twice: once into the category image and once
                // into the toolbar logo that fades in while scrolling.
                Glide.with(this)
                    .load(listingDetails.category!![0].iconUrl)
                    .into(findViewById<ImageView>(R.id.categoryImage))
                Glide.with(this)
                    .load(listingDetails.category!![0].iconUrl)
                    .into(findViewById<ImageView>(R.id.imgLogo))
            }

            if (listingDetails.rental != null) {
                rentalAdapter.updateRentalList(listingDetails.rental!!)
            } else {
                findViewById<View>(R.id.layout_listing_charges).visibility = View.GONE
            }

            // A new StopsAdapter is created on each load from a copy of the route. The list is
            // laid out as a single horizontal row.
            if (!listingDetails.route.isNullOrEmpty()) {

                findViewById<View>(R.id.layout_listing_stops).changeVisibility(true)
                val location = ArrayList<AddressLocation>()
                location.addAll(listingDetails.route!!)
                val stopsAdapter = StopsAdapter()
                stopsAdapter.updateStops(location)
                findViewById<RecyclerView>(R.id.rvStops).layoutManager = StaggeredGridLayoutManager(1,StaggeredGridLayoutManager.HORIZONTAL)
                findViewById<RecyclerView>(R.id.rvStops).adapter = stopsAdapter

            } else {
                findViewById<View>(R.id.layout_listing_stops).visibility = View.GONE
            }


            if (!listingDetails.schedule.isNullOrEmpty()) {
                findViewById<View>(R.id.layout_listing_route_details).changeVisibility(true)
                // The first schedule entry supplies the from and to names and the first time pair.
                // The second time pair comes from the last entry, and only when there are at least
                // two. With exactly one entry, txtStart2 and txtEnd2 keep whatever text they
                // already had.
                findViewById<TextView>(R.id.txtFrom).text = listingDetails.schedule!![0].startLocation?.name_en
                findViewById<TextView>(R.id.txtTo).text = listingDetails.schedule!![0].endLocation?.name_en
                findViewById<TextView>(R.id.txtStart1).text = listingDetails.schedule!![0].startTime
                findViewById<TextView>(R.id.txtEnd1).text = listingDetails.schedule!![0].endTime
                if(listingDetails.schedule!!.size > 1){
                    findViewById<TextView>(R.id.txtStart2).text = listingDetails.schedule!![listingDetails.schedule!!.lastIndex].startTime
                    findViewById<TextView>(R.id.txtEnd2).text = listingDetails.schedule!![listingDetails.schedule!!.lastIndex].endTime
                }
            } else {
                findViewById<View>(R.id.layout_listing_route_details).visibility = View.GONE
            }


            // This check decides the final state of the charges section: a non-empty rental list
            // shows it and refills the adapter, while a null or empty list hides it.
            if (!listingDetails.rental.isNullOrEmpty()) {
                findViewById<View>(R.id.layout_listing_charges).changeVisibility(true)
                listingDetails.rental?.let {
                    rentalAdapter.updateRentalList(it)
                }
            }else{
                findViewById<View>(R.id.layout_listing_charges).visibility = View.GONE
            }

            // Copies the server's wish list state into the flag the wish list tap reads, and tints
            // the icon to match.
            isAddedToWishList = listingDetails.addedToWishList
            if (listingDetails.addedToWishList){
                findViewById<ImageView>(R.id.icoWishList).setColorFilter(ContextCompat.getColor(this,R.color.wish_list_button_active_color))
            }else{
                findViewById<ImageView>(R.id.icoWishList).setColorFilter(ContextCompat.getColor(this,R.color.white))
            }

            // The email and location icons are greyed when the data they need is missing. Location
            // counts as missing when either the location or its coordinates are null. Nothing here
            // removes the grey tint on a later load.
            if (listingDetails.contactEmail.isNullOrEmpty()){
                findViewById<ImageView>(R.id.imgEmailContainer).setColorFilter(ContextCompat.getColor(this,R.color.hint_color))
            }
            listingDetails.location?.let {
                if (it.coordinates == null){
                    findViewById<ImageView>(R.id.imgLocationContainer).setColorFilter(ContextCompat.getColor(this,R.color.hint_color))
                }
            } ?: findViewById<ImageView>(R.id.imgLocationContainer).setColorFilter(ContextCompat.getColor(this,R.color.hint_color))
            // Runs on every load, so returning from the edit screen replays the width animation.
            animateEditView()

            // The statuses "UnderReview", "Expired" and "Unpublished" grey out and disable the
            // edit card. Any other value, including null, enables it.
            when (listingDetails.status) {
                "UnderReview", "Expired", "Unpublished" -> {
                    //restrict disabled
                    findViewById<CardView>(R.id.btnEdit).apply {
                        setCardBackgroundColor(ContextCompat.getColor(this@ListingDetailsActivity, R.color.ic_tint))
                        isEnabled = false
                    }
                }
                else -> {
                    findViewById<CardView>(R.id.btnEdit).apply {
                        setCardBackgroundColor(ContextCompat.getColor(this@ListingDetailsActivity, R.color.appSeekBarThumb))
                        isEnabled = true
                    }
                }
            }
        }
        // Related listings are applied even when listDetails is null.
        listingResult.relatedListings?.let {
            relatedListingAdapter.updateListingList(it)
        }
    }

    private fun animateEditView() {
        if (isEditableOption) {
            // Animates the edit card's width from 200 px to half the screen width over 1200 ms.
            // For example, on a 1080 px wide screen it grows from 200 to 540. Each frame writes
            // the new width into the card's layout params and reassigns them so the layout
            // updates.
            ObjectAnimator.ofInt(200, (ScreenUtils.screenWidth * 0.5).toInt()).apply {
                addUpdateListener { animator ->
                    val params = findViewById<CardView>(R.id.editOptionLayout).layoutParams
                    params.width = animator.animatedValue as Int
                    findViewById<CardView>(R.id.editOptionLayout).layoutParams = params
                    findViewById<CardView>(R.id.editOptionLayout).invalidate()
                }
                duration = 1200
                start()
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // The listing is reloaded whether editing was saved or cancelled, and the reload goes
            // through the same observers as the first load.
            ADDLISTING -> getListingDetails()
        }
    }

    private fun openSignInIntent() {
        // Shown when an action that needs a signed-in user is tapped without one. It only warns
        // and does not open a sign-in screen.
        Snacky.builder()
            .setActivity(this)
            .setText(getString(R.string.sign_in_warning_msg))
            .setDuration(Snackbar.LENGTH_LONG)
            .error()
            .show()
    }

    override fun onBackPressed() {
        // When this activity is the only one in its task, for example when it was opened from a
        // shared link, back starts the landing screen in a fresh, cleared task. Otherwise it just
        // finishes. The superclass implementation is never called.
        if (isTaskRoot) {
            val intent = Intent(this, LandingActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
        } else {
            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home ->{
                // After handling home, the superclass result is still returned instead of true.
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Maps a sub category to its upper-cased name.
     */
    internal object UpperCaseSubCategoryName : Function1<SubCategory, String> {
        override fun invoke(subCategory: SubCategory): String {
            // A null name makes toUpperCase return null, and toString then turns it into the text
            // "null". The conversion uses the default locale.
            return subCategory.name?.toUpperCase().toString()
        }
    }
}
