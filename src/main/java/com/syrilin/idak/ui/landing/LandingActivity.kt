/*
 * Builds the app's home screen and keeps it in step with the signed-in user, home data and device
 * location. onCreate runs a fixed sequence: window flags, layout, view model, view setup,
 * listeners, observers, messaging, review prompt, remote config, topic subscription and location
 * setup. Home data arrives through the view model's observable; it fills the category list, the
 * create-listing options and the promo slider, and then reveals the content. When loading ends,
 * the first-run guide may start. Scrolling the main view shrinks the search and create buttons
 * into small round buttons and grows them back at the top. Location updates run between onResume
 * and onPause, and onDestroy releases the slider timer and the auth listener.
 */
package com.syrilin.idak.ui.landing

import android.Manifest
import android.animation.ValueAnimator
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.syrilin.idak.IdakApplzication
import com.syrilin.idak.R
import com.syrilin.idak.changeVisibility
import com.syrilin.idak.common.Constants
import com.syrilin.idak.common.Helpers
import com.syrilin.idak.common.SessionManager
import com.syrilin.idak.model.MainCategory
import com.syrilin.idak.ui.about.developer.AboutDeveloperActivity
import com.syrilin.idak.ui.about.idak.AboutIdakActivity
import com.syrilin.idak.ui.authentication.AuthenticationActivity
import com.syrilin.idak.ui.authentication.EditProfileActivity
import com.syrilin.idak.ui.faq.FaqActivity
import com.syrilin.idak.ui.landing.bottomsheet.ListingListDialogFragment
import com.syrilin.idak.ui.landing.listings.LandingListingsFragment
import com.syrilin.idak.ui.listing.ListingDetailsActivity
import com.syrilin.idak.ui.monetization.MyAdsActivity
import com.syrilin.idak.ui.myListings.MyListingActivity
import com.syrilin.idak.ui.notifications.NotificationDialogFragment
import com.syrilin.idak.ui.policy.PrivacyPolicyActivity
import com.syrilin.idak.ui.policy.TermsConditionsActivity
import com.syrilin.idak.ui.search.newDesign.SearchNewActivity
import com.syrilin.idak.ui.wishlist.WishListActivity
import com.bdom.tools.utilitymethods.ScreenUtils
import com.bumptech.glide.Glide
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

import java.util.Date
import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.activity_landing.*

import org.kodein.di.Instance
import org.kodein.di.KodeinAware
import org.kodein.di.TT
import org.kodein.di.android.closestKodein

import top.defaults.drawabletoolbox.DrawableBuilder

class LandingActivity : AppCompatActivity(), KodeinAware {
    /**
     * The injected properties below are looked up in this container through the Instance
     * delegates.
     */
    override val kodein by closestKodein()
    val auth: FirebaseAuth by Instance(TT(FirebaseAuthTypeRef()))
    private val viewModelFactory: LandingModelFactory by Instance(TT(LandingModelFactoryTypeRef()))
    /**
     * Assigned in onCreate before setUpUi, because setUpUi calls loadHomeData and the pager
     * adapter reads its homeDataObservable.
     */
    private lateinit var viewModel: LandingViewModel
    private lateinit var homeFragmentPagerAdapter: HomeFragmentPagerAdapter

    val sessionManager:SessionManager by Instance(TT(SessionManagerTypeRef()))
    private var drawerWasOpened: Boolean = false;

    /**
     * Both radii are set in setUpUi to 8 dp and 50 dp. morphSearchView computes its own radius
     * range instead of reading them.
     */
    private var initialSearchButtonRadius:Float = 0f
    private var targetSearchButtonRadius:Float = 0f
    val searchButtonAnimDuration:Long = 300
    /**
     * Width in pixels that expandSearchView animates both bottom buttons back to.
     */
    var initialSearchButtonWidth:Int = 300
    /**
     * expandSearchView sets this to true. The scroll listener reads it to decide whether to shrink
     * or expand the buttons, so neither animation restarts while it is already in that state.
     */
    var searchButtonExpanded:Boolean = true
    /**
     * Created once with the activity and reused for every show. The isAdded check in the create
     * button listener depends on this single instance.
     */
    private var listingBottomSheet: ListingListDialogFragment = ListingListDialogFragment()
    private lateinit var authStateListener: FirebaseAuth.AuthStateListener

    private var locationRequest: LocationRequest? = null

    private var locationManager: LocationManager? = null
    private var mFusedLocationProviderClient: FusedLocationProviderClient? = null
    private lateinit var locationCallback: LocationCallback
    /**
     * Index of the next slider page for auto-scroll. It wraps to 0 once it reaches the adapter
     * count.
     */
    private var currentPage:Int = 0
    /**
     * Set by the first back press and cleared by a handler 3 s later. A second press inside that
     * window exits.
     */
    private var doubleBackToExitPressedOnce:Boolean = false


    /**
     * Built in autoScrollSlider. The timer thread posts it through sliderHandler so the page
     * change runs on the main thread.
     */
    private lateinit var sliderRunnable: Runnable
    private lateinit var sliderHandler: Handler
    /**
     * The timer starts its own thread when created. onDestroy cancels it so no further ticks post
     * to a destroyed screen.
     */
    private val sliderTimer = Timer()
    /**
     * Index 0 to 2 of the listings pager page. Both the slider and the category list write it
     * before setting viewPager.currentItem.
     */
    private var selectedMainCategoryPosition = 0;
    private var createListingOptionOpen = false
    private lateinit var createListingOptionsAdapter: CreateListingOptionsAdapter
    private var isChooseNewListingOpen = false
    private val createListingOptionsAnimationDuration:Long = 1000
    private lateinit var mainCategoryAdapter: LandingMainCategoryAdapter
    private lateinit var landingSliderViewPagerAdapter: LandingSliderViewPagerAdapter
    /**
     * Passed by getLocationPermission and matched in onRequestPermissionsResult to recognise that
     * request's result.
     */
    private val PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 888
    private val PERMISSIONS_REQUEST_ACCESS_CAMERA = 887
    private val PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 889
    var DELAY_MS = 1000L //delay in milliseconds before task is to be executed
    var PERIOD_MS = 8000L // time in milliseconds between successive task executions.

    val mTag = "LandingActivity"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // make translucent statusBar on kitkat devices
        if (Build.VERSION.SDK_INT in 19..20) {
            Helpers.setWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true, window)
        }
        if (Build.VERSION.SDK_INT >= 19) {
            // Lets content draw under the status bar. setUpUi sizes statusBarBackground to the
            // status bar height to fill that strip.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
        //make fully Android Transparent Status bar
        if (Build.VERSION.SDK_INT >= 21) {
            Helpers.setWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false, window)
            window.statusBarColor = Color.TRANSPARENT
        }
        // Must run before any synthetic view property is read in setUpUi, configureListeners or
        // configureObservable.
        setContentView(R.layout.activity_landing)
        FirebaseApp.initializeApp(applicationContext)
        // The factory comes from the Kodein container, so the view model is built with whatever
        // dependencies it provides.
        viewModel = ViewModelProvider(this, viewModelFactory).get(LandingViewModel::class.java)

        // Created before setUpUi, because setUpUi starts the slider timer, whose task posts to
        // this handler.
        sliderHandler = Handler(Looper.getMainLooper())
        setUpUi()
        configureListeners()
        configureObservable()
        configureFirebaseFCM()
        showReviewDialog()
        // Copied before setUpRemoteConfig, because the guide clears the first-run flag in the
        // session later. The delayed remote-config block then still sees the value from startup.
        isFirstTimeRemoteConfig = sessionManager.isFirstTimeUser
        setUpRemoteConfig()

        subscribeToDefaultNotificationTopic()

        // Asks only for fine location, with its own request code. getLocationPermission, called
        // twice further down, asks for location and camera together.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) ActivityCompat.requestPermissions(
            this,
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
            100
        )



        // Creates the client, callback and request. Updates themselves only begin in onResume,
        // which follows onCreate.
        locationConfig()

    }

    private fun guidelineConfigStart(){
        // Runs on every loading-finished event but only acts while the session still marks a
        // first-time user.
        if (sessionManager.isFirstTimeUser){
            // Shows the on-screen guide once the layout is measured and clears the first-run flag.
            Handler(Looper.getMainLooper()).post(GuidelineConfigRunnable(this))
            // After 300 ms a welcome dialog asks whether to start the guide. "No" just dismisses
            // it, and neither button can be skipped by cancelling, since cancelable is false.
            Handler(Looper.getMainLooper()).postDelayed({
                AlertDialog.Builder(this)
                    .setTitle("Welcome To Rentora.example !")
                    .setMessage("Do you want to guide you to search module ?")
                    // Specifying a listener allows you to take an action before dismissing the dialog.
                    // The dialog is automatically dismissed when a dialog button is clicked.
                    .setPositiveButton("Yes",
                        DialogInterface.OnClickListener { dialog, which ->
                            btnSearch.performClick()
                            // "Yes" clicks btnSearch, which starts the search screen. The category
                            // hint follows 600 ms plus 1000 ms later, and its OK shows the tag
                            // hint after another 1000 ms. Each hint dialog is built on this
                            // activity.
                            Handler(Looper.getMainLooper()).postDelayed({
                                Handler(Looper.getMainLooper()).postDelayed({
                                    AlertDialog.Builder(this)
                                        .setTitle("Rentora.example Search Guide")
                                        .setMessage("First select category you are searching for and click search")
                                        .setPositiveButton("OK",
                                            DialogInterface.OnClickListener { categoryDialog, categoryWhich ->
                                                categoryDialog.dismiss()
                                                Handler(Looper.getMainLooper()).postDelayed({
                                                    AlertDialog.Builder(this)
                                                        .setTitle("Rentora.example Tag Search")
                                                        .setMessage("Also you can search by matching location, category, sub category and tags you input")
                                                        .setPositiveButton("Got it",
                                                            DialogInterface.OnClickListener { tagDialog, tagWhich ->
                                                                tagDialog.dismiss()
                                                            })
                                                        .setNegativeButton("Skip", DialogInterface.OnClickListener { tagDialog, tagWhich ->
                                                            tagDialog.dismiss()
                                                        })
                                                        .setCancelable(false)
                                                        .create()
                                                        .show()
                                                },1000)
                                            })
                                        .setNegativeButton("Skip", DialogInterface.OnClickListener { categoryDialog, categoryWhich ->
                                            categoryDialog.dismiss()
                                        })
                                        .setCancelable(false)
                                        .create()
                                        .show()
                                },1000)
                            },600)
                            dialog.dismiss()
                        })
                    .setNegativeButton("No", DialogInterface.OnClickListener { dialog, which ->
                        dialog.dismiss()
                    })
                    .setCancelable(false)
                    .create()
                    .show()
            },300)
        }
    }


    private fun startLocationUpdates() {
        locationRequest?.let {
            // A null Looper delivers callbacks on the calling thread, which is the main thread
            // since this runs from onResume. Without the location permission nothing is requested;
            // granting it resumes this screen.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mFusedLocationProviderClient?.requestLocationUpdates(
                    it,
                    locationCallback,
                    null /* Looper */
                )
            }
            // an existing request must not fall through to creating a new one
            Unit
        } ?: kotlin.run {
            // With no request yet, this only creates one. Updates start on the next onResume that
            // finds the request set.
            createLocationRequest()
        }}

     private fun locationConfig(){

        // This is the second permission check during onCreate, since setUpUi also calls it.
        getLocationPermission()
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(
            this
        )

         setUpLocationCallback()
         createLocationRequest()

    }

    private fun createLocationRequest() {
        // Asks for updates about every 10 s, accepts them as often as every 5 s, and uses balanced
        // power accuracy.
        locationRequest = LocationRequest.create()?.apply {
            interval = 10000
            fastestInterval = 5000
            priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
        }

    }

    private fun setUpLocationCallback(){
        // startLocationUpdates registers this same instance and onPause removes it. Removal
        // matches the registered callback, so it must not be replaced between the two.
        locationCallback = LocationUpdateCallback()
    }



    private fun subscribeToDefaultNotificationTopic(){

        // Only the outcome is logged, and nothing is retried. configureFirebaseFCM subscribes to
        // the same topic during the same onCreate.
        FirebaseMessaging.getInstance().subscribeToTopic("idak")
            .addOnCompleteListener { task ->
                var msg = "Subscribed To TOPIC"
                if (!task.isSuccessful) {
                    msg = "Not Subscribed"
                }
                Log.d(mTag, msg)
            }
    }


    /**
     * Holds the first-run flag as it was at startup. The chat-support block in setUpRemoteConfig
     * reads it.
     */
    internal var isFirstTimeRemoteConfig = false

    internal lateinit var mFirebaseRemoteConfig: FirebaseRemoteConfig

    /**
     * Remote values are fetched at most once every two hours. Between fetches the last activated
     * values are returned.
     */
    private fun setUpRemoteConfig(){
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(7200 /*two hours in seconds*/)
            .build()
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings)
        // Fetches and activates the config; a fresh activation may show the banner dialog.
        Handler(Looper.getMainLooper()).post(RemoteConfigRunnable(this))
        // After 2.5 s it reads the values, whether or not the fetch has finished. Keys with no
        // active value yield the default, 0 for getLong. For example, chatSupport 1 becomes "1",
        // and unless the branch above applies, isChatSupported is stored as 1.
        Handler(Looper.getMainLooper()).postDelayed({
            val chatSupport = mFirebaseRemoteConfig.getLong(Constants.CHAT_SUPPORT).toString()
            val chatService = mFirebaseRemoteConfig.getLong(Constants.CHAT_SERVICE).toString()
            if (chatService.toBoolean().and(isFirstTimeRemoteConfig)){
                //do nothing
            } else {
                sessionManager.isChatSupported = chatSupport.toInt()

            }
        },2500)

    }

    private fun showReviewDialog(){
        val firstOpenDate = sessionManager.firstOpenDate
        val dateNow = Date().time
        // Whole days since first open, using integer division that truncates. For example, 9.7
        // days gives 9.
        val daysDiff = (dateNow - firstOpenDate.time) / (1000*60*60*24)
        // True only from 9 days on: 8 gives 8 - 7 = 1, which is not > 1, while 9 gives 2. After
        // that it asks again on every onCreate, and the review API decides whether anything
        // appears.
        if ((daysDiff - 7) > 1){
            val manager = ReviewManagerFactory.create(applicationContext)
            val request = manager.requestReviewFlow()
            // The listener receives the request result together with the manager needed to launch
            // the flow.
            request.addOnCompleteListener(ReviewRequestCompleteListener(this, manager))
        }
    }

    private fun setUpUi(){

        getLocationPermission()
        val bottomBarLayoutParams = bottomButtonBarLayout.layoutParams
        val navigationBarRect =  Helpers.getNavigationBarSize(this)
        // A quarter of screen height plus navigation bar height. For example, (2000 + 100) * 0.25
        // = 525 px. The !! throws if the helper returns null.
        bottomBarLayoutParams.height = ((navigationBarRect!!.y + ScreenUtils.screenHeight) * 0.25).toInt()
        bottomButtonBarLayout.layoutParams = bottomBarLayoutParams


        val navLeftLayoutParams = navViewLeft.layoutParams
        // The drawer covers 80% of the width. For example, 1080 px gives 864 px.
        navLeftLayoutParams.width = (ScreenUtils.screenWidth * 0.8).toInt()
        navViewLeft.layoutParams = navLeftLayoutParams

        val statusBarLayoutParams = statusBarBackground.layoutParams
        statusBarLayoutParams.height = Helpers.getStatusBarHeight(this)
        statusBarBackground.layoutParams = statusBarLayoutParams

        val mainPageLayoutParams = mainPageSlider.layoutParams
        // Gives the slider a height of 66% of screen width. For example, 1080 * 0.66 = 712.8,
        // which truncates to 712 px.
        mainPageLayoutParams.height = (ScreenUtils.screenWidth * 0.66).toInt()
        mainPageSlider.layoutParams = mainPageLayoutParams

        // Routes a slider tap by its type string. Any type other than the four checked does
        // nothing.
        landingSliderViewPagerAdapter = LandingSliderViewPagerAdapter(this, {
            if (it.type.equals("SUB_CATEGORY")){
                // A sub-category slide with null or empty data opens nothing.
                if (!(it.data.isNullOrEmpty())){
                    val goToSliderActivityIntent = Intent(this, SliderRoutingActivity::class.java)
                    goToSliderActivityIntent.putExtra("subcategoryid", it.data)
                    startActivity(goToSliderActivityIntent)
                }
            } else if (it.type.equals("MAIN_CATEGORY")){
                // Selects the category whose id matches the slide's data, then reads back its row.
                // The !! throws if no row was set.
                mainCategoryAdapter.setSelectedCategoryById(it.data)
                selectedMainCategoryPosition = mainCategoryAdapter.row_position!!
                viewPager.currentItem = selectedMainCategoryPosition
                // Any category change clears the app-wide listing filters, so filters from the
                // previous category are not carried over.
                IdakApplzication.listingFilterParams.clear()
                // Only rows 0, 1 and 2 have a label. Any other row leaves the previous text.
                when(mainCategoryAdapter.row_position!!){
                    0-> txtMainCategoryType.text = getString(R.string.place_for_rent)
                    1-> txtMainCategoryType.text = getString(R.string.ride_for_rent)
                    2-> txtMainCategoryType.text = getString(R.string.things_for_rent)
                }

            } else if (it.type.equals("LIST")){
                val goToListActivityIntent = Intent(this, ListingDetailsActivity::class.java)
                goToListActivityIntent.putExtra("data", it.data)
                startActivity(goToListActivityIntent)
            } else if (it.type.equals("URL")){
                val goToUrlIntent = Intent(Intent.ACTION_VIEW, Uri.parse(it.data))
                startActivity(goToUrlIntent)
            }
        })

        mainPageSlider.adapter = landingSliderViewPagerAdapter
        // Fragments are created from the home data's categories. createFragment requires that data
        // loaded with at least three categories.
        homeFragmentPagerAdapter = HomeFragmentPagerAdapter(this)
        viewPager.adapter = homeFragmentPagerAdapter
        viewPager.currentItem = selectedMainCategoryPosition

// Register the indicator's DataSetObserver on the slider adapter
        pageIndicatorView.setViewPager(mainPageSlider)
        landingSliderViewPagerAdapter.registerDataSetObserver(pageIndicatorView.dataSetObserver)

        // Starts the timer now, even before the slider has data. The runnable compares against the
        // live adapter count.
        autoScrollSlider()

        // Tapping a category switches the listings page and label, and clears filters, the same
        // way a MAIN_CATEGORY slide does.
        mainCategoryAdapter = LandingMainCategoryAdapter({position: Int, mainCategory: MainCategory ->
            selectedMainCategoryPosition = position
            viewPager.currentItem = selectedMainCategoryPosition
            IdakApplzication.listingFilterParams.clear()
            when(position){
                0-> txtMainCategoryType.text = getString(R.string.place_for_rent)
                1-> txtMainCategoryType.text = getString(R.string.ride_for_rent)
                2-> txtMainCategoryType.text = getString(R.string.things_for_rent)
            }
        })

        rvMainCat.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rvMainCat.adapter = mainCategoryAdapter

        // Hides the content until the homeData observer calls hideProgress.
        showProgress()

        if (auth.currentUser != null) {
            viewModel.loadHomeData(auth.currentUser!!.uid)
        } else {
            viewModel.loadHomeData("")
        }

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        initialSearchButtonRadius = ScreenUtils.dpToPx(8f).toFloat()
        targetSearchButtonRadius = ScreenUtils.dpToPx(50f).toFloat()

        // The search button gets rounded right corners and the create button rounded left corners,
        // so the two sit together as one rounded bar.
        val searchButton = DrawableBuilder()
            .rectangle()
            .hairlineBordered()
            .solidColor(ContextCompat.getColor(this,R.color.appBlue))
            .topRightRadius(70)
            .bottomRightRadius(70)
            .build()
        btnSearch.background = searchButton

        val createButton = DrawableBuilder()
            .rectangle()
            .hairlineBordered()
            .solidColor(ContextCompat.getColor(this,R.color.app_color_green))
            .topLeftRadius(70)
            .bottomLeftRadius(70)
            .build()
        btnCreate.background = createButton

        rvCreateListingOptions.layoutManager = LinearLayoutManager(this)
        // The handler gets this activity, so choosing a create option can act on the screen.
        createListingOptionsAdapter = CreateListingOptionsAdapter(CategoryClickHandler(this))
        rvCreateListingOptions.adapter = createListingOptionsAdapter

        // Swiping is off, so pages change only through category or slider selections.
        viewPager.isUserInputEnabled = false
    }

    /**
     * Grows both bottom buttons back from their current width to initialSearchButtonWidth over 200
     * ms, while the labels fade in over 150 ms.
     */
    private fun expandSearchView(){
        searchButtonExpanded = true
        txtCreateButton.animate().alpha(1f).setDuration(searchButtonAnimDuration/2).start()
        txtSearchButton.animate().alpha(1f).setDuration(searchButtonAnimDuration/2).start()


        //btnSearch
        val searchButtonSearchWidthAnimator = ValueAnimator.ofInt(btnSearch.measuredWidth,initialSearchButtonWidth)
        searchButtonSearchWidthAnimator.addUpdateListener { animation ->
            val value = animation.animatedValue as Int
            val layoutParams = btnSearch.layoutParams
            layoutParams.width = value
            // Setting the layout params again requests a relayout, which makes each animated width
            // take effect.
            btnSearch.layoutParams = layoutParams
            btnSearch.invalidate()
        }
        searchButtonSearchWidthAnimator.duration = 200
        searchButtonSearchWidthAnimator.start()

        //btnCreate
        val searchButtonCreateWidthAnimator = ValueAnimator.ofInt(btnCreate.measuredWidth,initialSearchButtonWidth)
        searchButtonCreateWidthAnimator.addUpdateListener { animation ->
            val value = animation.animatedValue as Int
            val layoutParams = btnCreate.layoutParams
            layoutParams.width = value
            btnCreate.layoutParams = layoutParams
            btnCreate.invalidate()
        }
        searchButtonCreateWidthAnimator.duration = 200
        searchButtonCreateWidthAnimator.start()

        // Posted after the full 300 ms, so the runnable runs once the width animations are done.
        Handler(Looper.getMainLooper()).postDelayed(ExpandSearchViewRunnable(this), searchButtonAnimDuration)
    }

    private fun openSignInIntent(){
        val message = getString(R.string.please_sign_in)
        val btnTextSignIn = getString(R.string.yes)
        val btnNotSignIn = getString(R.string.no)

        Helpers.showConformationDialog(this, "Sign-in", message, btnTextSignIn, btnNotSignIn) { isConfirmed ->
            if (isConfirmed) {
                val intent = Intent(this, AuthenticationActivity::class.java).putExtra("adType", "main_activity")
                startActivity(intent)
            }
        }
    }

    /**
     * Shrinks both bottom buttons to 40 dp and fades out their labels. It also animates their
     * corner radius from 8 dp to half of the width measured before shrinking, for example 300 / 2
     * = 150 px.
     */
    private fun morphSearchView(){
        txtCreateButton.animate().alpha(0f).setDuration(searchButtonAnimDuration/2).start()
        txtSearchButton.animate().alpha(0f).setDuration(searchButtonAnimDuration/2).start()


        //btnSearch width
        val searchButtonSearchWidthAnimator = ValueAnimator.ofInt(btnSearch.measuredWidth,ScreenUtils.dpToPx(40f))
        searchButtonSearchWidthAnimator.addUpdateListener { animation ->
            val value = animation.animatedValue as Int
            val layoutParams = btnSearch.layoutParams
            layoutParams.width = value
            btnSearch.layoutParams = layoutParams
            btnSearch.invalidate()
        }
        searchButtonSearchWidthAnimator.duration = 200
        searchButtonSearchWidthAnimator.start()

        //btnCreate width
        val searchButtonCreateWidthAnimator = ValueAnimator.ofInt(btnCreate.measuredWidth,ScreenUtils.dpToPx(40f))
        searchButtonCreateWidthAnimator.addUpdateListener { animation ->
            val value = animation.animatedValue as Int
            val layoutParams = btnCreate.layoutParams
            layoutParams.width = value
            btnCreate.layoutParams = layoutParams
            btnCreate.invalidate()
        }
        searchButtonCreateWidthAnimator.duration = 200
        searchButtonCreateWidthAnimator.start()

        //btnSearch corner Radius
        val searchButtonSearchRadiusAnimator = ValueAnimator.ofFloat(ScreenUtils.dpToPx(8f).toFloat(), btnSearch.measuredWidth.toFloat() / 2)
        // Both casts throw if a background is not a GradientDrawable. The drawables set in setUpUi
        // must stay of that type.
        val searchButtonSearchBackground = btnSearch.background as GradientDrawable
        val searchButtonCreateBackground = btnCreate.background as GradientDrawable

        searchButtonSearchRadiusAnimator.addUpdateListener { animation ->
            Log.d(mTag,"Morph Radius Value = ${animation.animatedValue.toString()}")
            // The same radius goes to both buttons on every frame, so their shapes stay matched.
            val radiusValue = animation.animatedValue as Float
            searchButtonSearchBackground.cornerRadius = radiusValue
            btnSearch.background = searchButtonSearchBackground
            searchButtonCreateBackground.cornerRadius = radiusValue
            btnCreate.background = searchButtonCreateBackground
        }
        searchButtonSearchRadiusAnimator.duration = searchButtonAnimDuration
        searchButtonSearchRadiusAnimator.addListener(MorphSearchViewAnimatorListener())
        searchButtonSearchRadiusAnimator.start()


        // Posted for the end of the radius animation, which uses the same 300 ms duration.
        Handler(Looper.getMainLooper()).postDelayed(MorphSearchViewRunnable(this), searchButtonAnimDuration)
    }

    private inner class HomeFragmentPagerAdapter(fm: FragmentActivity) : FragmentStateAdapter(fm) {
        override fun createFragment(position: Int): Fragment {
            val mainCategory = when(position){
                // Each of the three pages shows the category at the same index. The else branch
                // falls back to index 0.
                0-> viewModel.homeDataObservable.value?.categories!![0]
                1-> viewModel.homeDataObservable.value?.categories!![1]
                2-> viewModel.homeDataObservable.value?.categories!![2]
                else -> viewModel.homeDataObservable.value?.categories!![0]
            }
            return LandingListingsFragment.newInstance(mainCategory!!)
        }

        /**
         * The page count is fixed at three, whatever the number of categories loaded.
         */
        override fun getItemCount(): Int = 3
    }

    private fun configureListeners(){
        imgLogo.setOnClickListener {
            // Scrolls back to the top over 600 ms. At the top, the scroll listener expands the
            // buttons again.
            mainScrollview.smoothScrollTo(0,0,600)
        }

        btnMenu.setOnClickListener {
            drawerLayout.openDrawer(navViewLeft)
        }

        btnNotification.setOnClickListener {
            val fragment = NotificationDialogFragment.newInstance(20)
            fragment.isCancelable = true
            // The tag lets the fragment manager identify this dialog among shown fragments.
            fragment.show(supportFragmentManager, "notifications")
        }

        btnSignIn.setOnClickListener {
            drawerLayout.closeDrawer(navViewLeft)
            val intent = Intent(this, AuthenticationActivity::class.java).putExtra("adType", "main_activity")
            startActivity(intent)
        }

        btnAbout.setOnClickListener {
            val intent = Intent(this,AboutIdakActivity::class.java)
            startActivity(intent)
        }

        btnFaq.setOnClickListener {
            val intent = Intent(this, FaqActivity::class.java)
            startActivity(intent)
        }

        btnTermsAndConditions.setOnClickListener {
            val intent = Intent(this,TermsConditionsActivity::class.java)
            startActivity(intent)
        }

        btnPrivacyPolicy.setOnClickListener {
            val intent = Intent(this,PrivacyPolicyActivity::class.java)
            startActivity(intent)
        }

        btnHotline.setOnClickListener {
            val callIntent = Intent(Intent.ACTION_DIAL)
            // ACTION_DIAL only fills in the dialer, so no call permission is needed, and the user
            // places the call.
            callIntent.data = Uri.parse("tel:${viewModel.hotlineNumber}")
            startActivity(callIntent)
        }

        btnAboutDeveloper.setOnClickListener {
            val intent = Intent(this, AboutDeveloperActivity::class.java)
            startActivity(intent)
        }

        btnAdveticeWithIdak.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://rentora.example"))
            startActivity(intent)
        }

        // Sign-out is handled by a separate listener that receives this activity.
        btnSignOut.setOnClickListener(SignOutClickListener(this))

        btnCreateAd.setOnClickListener {
            // These two listeners only set the flag, and change no views.
            isChooseNewListingOpen = true
        }

        btnCloseCreateListingOptions.setOnClickListener {
            isChooseNewListingOpen = false
        }

        btnCreate.setOnClickListener {
            // Signed-in users get the create bottom sheet. Everyone else gets the sign-in prompt.
            val mAuth = FirebaseAuth.getInstance()
            if (mAuth.currentUser != null) {
                // One bottom sheet instance is reused for every show, so a second tap while it
                // shows opens nothing more.
                if (!listingBottomSheet.isAdded) listingBottomSheet.show(supportFragmentManager, "add Listing")
            } else {
                openSignInIntent()
            }
        }

        btnSearch.setOnClickListener {
            val goToSearchIntent = Intent(this, SearchNewActivity::class.java)
            // The search screen receives whatever category the list currently has selected.
            goToSearchIntent.putExtra("data", mainCategoryAdapter.getSelectedCategory())
            startActivity(goToSearchIntent)
        }

        // Signed-out taps do nothing here and on btnMyAds and btnWishlist.
        btnMyListings.setOnClickListener {
            val mAuth = FirebaseAuth.getInstance()
            if (mAuth.currentUser != null) {
                val intent = Intent(this, MyListingActivity::class.java)
                startActivity(intent)
            }
        }

        btnMyAds.setOnClickListener {
            if (FirebaseAuth.getInstance().currentUser != null) {
                startActivity(Intent(this, MyAdsActivity::class.java))
            }
        }

        btnWishlist.setOnClickListener {
            val mAuth = FirebaseAuth.getInstance()
            if (mAuth.currentUser != null) {
                val intent = Intent(this, WishListActivity::class.java)
                startActivity(intent)
            }
        }


        // The avatar and the name both open profile editing when signed in. Otherwise they close
        // the drawer and prompt for sign-in.
        circularImageView.setOnClickListener {
            val mAuth = FirebaseAuth.getInstance()
            if (mAuth.currentUser != null) {
                val intent = Intent(this, EditProfileActivity::class.java)
                startActivity(intent)
            } else {
                drawerLayout.closeDrawer(navViewLeft)
                openSignInIntent()
            }
        }

        etUserName.setOnClickListener {
            val mAuth = FirebaseAuth.getInstance()
            if (mAuth.currentUser != null) {
                val intent = Intent(this, EditProfileActivity::class.java)
                startActivity(intent)
            } else {
                drawerLayout.closeDrawer(navViewLeft)
                openSignInIntent()
            }
        }

        // Fires right after registration and again on each sign-in change, until onDestroy
        // removes it.
        authStateListener = FirebaseAuth.AuthStateListener { authResult ->
            if (authResult.currentUser != null){
                Glide.with(this).load(authResult.currentUser?.photoUrl).placeholder(R.drawable.ic_user_avatar).into(circularImageView)
                etUserName.text = authResult.currentUser?.displayName
                setSignInVisibility(true)
            } else {
                setSignInVisibility(false)
            }
        }
        auth.addAuthStateListener(authStateListener)

        // While scrolling down within the first 200 px, the toolbar background fades in at scrollY
        // / 100. For example, 40 gives 0.4 and 60 gives 0.6. Above 0.5, that is past 50 px, the
        // buttons shrink once. Back at 0, the background clears and they expand.
        mainScrollview.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            if (scrollY > oldScrollY) {
                if (scrollY <= 200){
                    val alpha = scrollY / 100f
                    toolBarBackgroundLayer.alpha = alpha
                    if (alpha > 0.5){
                       if (searchButtonExpanded) morphSearchView()
                    }
                }

            }
            if (scrollY == 0){
                toolBarBackgroundLayer.alpha = 0f
                if (!searchButtonExpanded) expandSearchView()
            }
            if (v != null) {
                // the measured heights are read but not used
                v.measuredHeight
                val childView: View = v.getChildAt(0)
                childView.measuredHeight
            }
        })

        val motionLayout = navDrawerMotionLayout

        // This view may be the same one as the synthetic btnCloseCreateListingOptions. A view
        // holds one click listener, so in that case this replaces the one set earlier.
        motionLayout.findViewById<ImageView>(R.id.btnCloseCreateListingOptions).setOnClickListener {
            Log.d(mTag,"btnCloseCreateListingOptions")
            navDrawerMotionLayout.transitionToState(motionLayout.startState)

        }

        drawerLayout.addDrawerListener(object : DrawerLayout.DrawerListener{
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                    // Drawer slide offset runs from 0 when closed to 1 when open, and drives the
                    // content motion layout directly.
                    contentMotionLayout.progress = slideOffset

            }

            override fun onDrawerOpened(drawerView: View) {

            }

            override fun onDrawerClosed(drawerView: View) {
                // Each close resets the drawer's motion layout, so it reopens at its start state.
                navDrawerMotionLayout.transitionToState(motionLayout.startState)

                Log.d(mTag,"onDrawerClosed")
            }

            override fun onDrawerStateChanged(newState: Int) {
                Log.d(mTag,"onDrawerStateChanged")
            }
        })
   }

    private fun configureObservable(){
        // Any app-wide notification event makes the view model fetch the count again.
        IdakApplzication.getNotificationObservable().observe(this, Observer {
            viewModel.getNotificationCount()
        })

        viewModel.homeDataObservable.observe(this, Observer {
            // Requires both categories and sliders to be present, since the !! throws otherwise.
            // It fills the adapters, stores and shows the badge count, hides the offline layout
            // and reveals the content.
            mainCategoryAdapter.setMainCategoryList(it.categories!!)
            createListingOptionsAdapter.setMainCategoryList(it.categories!!)
            landingSliderViewPagerAdapter.setData(it.sliders!!)
            viewModel.setNotificationCount(it.notificationCount)
            setNotificationCount(it.notificationCount)
            changeVisibility(noInternetLayout, false)
            hideProgress()
        })

        viewModel.notificationCountObserver.observe(this, Observer {
            setNotificationCount(it)
        })

        viewModel.errorMessage.observe(this, Observer {
            // Any error value shows the offline layout. The message text itself is not displayed.
            changeVisibility(noInternetLayout, true)
        })

        viewModel.loadingProgress.observe(this, Observer {
            changeVisibility(mainProgressBar, it)
            // Every time loading turns false, the guide is given a chance to start.
            // guidelineConfigStart then checks the first-run flag.
            if (!it) {
                guidelineConfigStart()
            }
        })
    }

    private fun autoScrollSlider(){
        sliderRunnable = Runnable {
            // Wraps at the adapter count. With 3 slides the pages go 0, 1, 2, and then currentPage
            // 3 resets to 0. The post-increment advances the index after each move.
            if (currentPage >= landingSliderViewPagerAdapter.count) {
                currentPage = 0
            }
            if (mainPageSlider != null) {
                mainPageSlider.setCurrentItem(currentPage++, true)
            }
        }
        // A TimerTask runs on the timer's own thread, so the page change is handed to the
        // main-looper handler. The first tick comes after DELAY_MS (1 s), then one every PERIOD_MS
        // (8 s). The timer is cancelled in onDestroy.
        sliderTimer.schedule(object : TimerTask() {
            override fun run() {
                sliderHandler.post(sliderRunnable)
            }
        },DELAY_MS, PERIOD_MS)

        // Touches on the slider go to a separate listener object.
        mainPageSlider.setOnTouchListener(AutoScrollTouchListener)
    }

    private fun getLocationPermission() {
    /*
       * Request location permission, so that we can get the location of the
       * device. The result of the permission request is handled by a callback,
       * onRequestPermissionsResult.
       */
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // The shared flag turns true only when both location and camera are granted. Otherwise
            // both are requested together.
            IdakApplzication.mLocationPermissionGranted = true
        } else {

            ActivityCompat.requestPermissions(
                this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA),
                PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION
            )
        }
    }


    private fun setNotificationCount(count: Int){
        // A zero count hides both the indicator and the number. Any positive count shows them.
        txtNotificationCount.text = count.toString()
        if (count > 0) {
            new_notification_indicator.visibility = View.VISIBLE
            changeVisibility(txtNotificationCount, true)
        } else {
            new_notification_indicator.visibility = View.GONE
            changeVisibility(txtNotificationCount, false)
        }
    }

    /**
     * Sets both the view model's count and the badge to 0.
     */
    fun refreshNotificationCount(){
        // Clears the stored count and the badge.
        viewModel.setNotificationCount(0)
        setNotificationCount(0)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION -> {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.isNotEmpty() &&
                            grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // grantResults[0] is fine location, the first permission in
                    // getLocationPermission's array. The camera result is not checked, and the
                    // flag is never set back to false here.
                    IdakApplzication.mLocationPermissionGranted = true
                }
            }
        }

    }

    private fun showProgress(){
        // Shows or hides the content during loading. There is no separate spinner here;
        // mainProgressBar follows loadingProgress.
        changeVisibility(bottomButtonBarLayout,false)
        changeVisibility(mainScrollview,false)
    }

    private fun hideProgress(){
        changeVisibility(bottomButtonBarLayout,true)
        changeVisibility(mainScrollview,true)
    }

    internal fun setSignInVisibility(isSignedIn:Boolean){
        if (isSignedIn) {
            btnSignOut.visibility = View.VISIBLE
            btnSignIn.visibility = View.GONE
            myAdsContainer.alpha = 1f
            btnCreateAd.alpha = 1f
            // Turns the create-listing options on or off, matching the half-transparent styling of
            // the signed-out state.
            createListingOptionsAdapter.changeActiveStatus(true)
        } else {
            btnSignOut.visibility = View.GONE
            btnSignIn.visibility = View.VISIBLE
            myAdsContainer.alpha = 0.5f
            btnCreateAd.alpha = 0.5f
            // Signed out, the avatar and name return to their defaults, so a previous user's
            // details are not left showing.
            Glide.with(this).load(R.drawable.ic_user_avatar).into(circularImageView)
            etUserName.text = getString(R.string.default_user_name)
            createListingOptionsAdapter.changeActiveStatus(false)
        }
    }

    override fun onResume() {
        super.onResume()
        // Starts updates when a request exists, or only builds one on the very first pass with
        // none.
        startLocationUpdates()
        viewModel.getNotificationCount()

        // Repeats the auth listener's profile and button update, so the drawer is current after
        // returning from other screens.
        if (FirebaseAuth.getInstance().currentUser != null) {
            val authResult = FirebaseAuth.getInstance()
            Glide.with(this).load(authResult.currentUser?.photoUrl).placeholder(R.drawable.ic_user_avatar).into(
                circularImageView
            )
            etUserName.text = authResult.currentUser?.displayName
            setSignInVisibility(true)

        } else {
            setSignInVisibility(false)
        }
    }

    override fun onPause() {
        super.onPause()
        // Updates started in onResume stop while this screen is not in front.
        mFusedLocationProviderClient?.removeLocationUpdates(locationCallback)
    }

    private fun configureFirebaseFCM(){
       // Only whether a token exists is logged. The token value itself is not written out.
       FirebaseInstanceId.getInstance().instanceId
            .addOnCompleteListener(
                OnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        Log.w(mTag, "getInstanceId failed", task.exception)
                        return@OnCompleteListener
                    }

                    val hasToken = task.result?.token != null
                    val msg = "Firebase Token available = $hasToken"
                    Log.d(mTag, msg)
                })

        FirebaseMessaging.getInstance().subscribeToTopic("idak")
            .addOnCompleteListener { task ->
                var msg = "Subscribed to Topic"
                if (!task.isSuccessful) {
                    msg = "fAILED to Subscribe to Topic"
                }
                Log.d(mTag, msg)
            }
    }

    override fun onDestroy() {
        try {
            // Any exception from pausing image loads is ignored, so the timer and listener below
            // are still released.
            Glide.with(this).pauseRequests()
        }catch (ex:Exception){
        }
        sliderTimer.cancel()
        auth.removeAuthStateListener(authStateListener)
        // The timer and auth listener are released before the superclass teardown.
        super.onDestroy()
    }

    override fun onBackPressed() {
        // An open drawer takes the first back press. Otherwise two presses within 3 s are needed
        // to leave.
        if (drawerLayout!!.isDrawerOpen(navViewLeft)) {
            drawerLayout!!.closeDrawer(navViewLeft)
        } else {
            if (doubleBackToExitPressedOnce){
                super.onBackPressed()
                return
            }
            this.doubleBackToExitPressedOnce = true
            Toast.makeText(this,"Please press BACK again to exit",Toast.LENGTH_SHORT).show()

            // The no-argument Handler uses the current thread's looper, which is the main thread
            // here.
            Handler().postDelayed({doubleBackToExitPressedOnce=false},3000)
        }
    }

}
