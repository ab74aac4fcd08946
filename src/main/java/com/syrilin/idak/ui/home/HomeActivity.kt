/*
 * Runs the home screen: a map fragment sits behind a bottom sheet that holds a categories
 * fragment, with a search bar and logo on top. onCreate sets the window to draw under a
 * transparent status bar, starts Firebase, inflates the layout, builds HomeViewModel from the
 * injected factory and then calls setUpUi. setUpUi needs the inflated layout because it looks
 * views up by id and clones the normal top-bar constraints from the live search bar container.
 * After that, each bottom sheet state change goes to the view model and restyles the top bar.
 */
package com.syrilin.idak.ui.home

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.ImageViewCompat
import androidx.lifecycle.ViewModelProviders
import androidx.transition.TransitionManager

import com.syrilin.idak.R
import com.syrilin.idak.common.BaseActivity
import com.syrilin.idak.common.Helpers
import com.syrilin.idak.ui.map.ListingMapFragment
import com.bdom.tools.utilitymethods.ScreenUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth

import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance

class HomeActivity : BaseActivity(), KodeinAware {

    // Variables
    private lateinit var auth: FirebaseAuth
    private lateinit var mapFragment: ListingMapFragment
    private lateinit var propertyFragment: HomeCategoriesFragment
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<View>
    private lateinit var viewModel: HomeViewModel
    private val mTag = this.javaClass.simpleName
    /**
     * Stays null until the root view first receives insets. Each dispatch then replaces it with a
     * new Rect.
     */
    var windowInsets: Rect? = null
    private val TITLE_CCARD_WIDTH = 150f



    // Kodein Inject
    override val kodein: Kodein by closestKodein()
    /**
     * Kodein resolves this factory from the closest container, and onCreate reads it to build the
     * view model.
     */
    private val propertyCategoriesViewModelFactory: HomeViewModelFactory by instance()

    // Constraint Set Container
    val searchContainerConstraintSetNormal = ConstraintSet()
    /**
     * Both sets stay empty until setUpUi clones them. Normal comes from the inflated container and
     * expanded from layout_searchbar_container, and animateTopBar switches between them.
     */
    val searchContainerConstraintSetExpanded = ConstraintSet()

    // Override
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // On API 19 and 20 only, the status bar is made translucent with the window flag, because
        // the transparent color set further down needs API 21.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            Helpers.setWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true, window)
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            val decorView = window.decorView
            // These flags let content lay out under the status bar, so views must offset
            // themselves using the insets captured in setUpUi.
            val uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            decorView.systemUiVisibility = uiOptions
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and up the translucent flag is cleared so that the transparent
            // statusBarColor takes effect instead.
            Helpers.setWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false, window)
            window.statusBarColor = Color.TRANSPARENT
        }

        // Initialize Firebase
        FirebaseApp.initializeApp(this.applicationContext)
        // initializeApp runs before getInstance so that a default app exists when the auth
        // instance is fetched.
        auth = FirebaseAuth.getInstance()

        setContentView(R.layout.activity_home)
        // Scoped to this activity, so the same HomeViewModel comes back after a configuration
        // change.
        viewModel = ViewModelProviders.of(this, propertyCategoriesViewModelFactory).get(HomeViewModel::class.java)
        setUpUi()
    }

    private fun setUpUi() {
        if (supportActionBar != null)
            supportActionBar?.hide()

        // Must follow setContentView, since it copies the constraints of the live view as the
        // normal state.
        searchContainerConstraintSetNormal.clone(findViewById<ConstraintLayout>(R.id.searchBarContainer))
        searchContainerConstraintSetExpanded.clone(this, R.layout.layout_searchbar_container)

        // The listener returns the insets unchanged, so child views still receive them. A top
        // inset of 63 px, for example, gives windowInsets.top = 63.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById<CoordinatorLayout>(R.id.rootView)) { v, insets ->
            windowInsets = Rect()
            windowInsets?.set(insets.systemWindowInsetLeft, insets.systemWindowInsetTop, insets.systemWindowInsetRight, insets.systemWindowInsetBottom)
            insets
        }

        // The callback gets a Boolean: true shows the map progress bar and false removes it from
        // layout.
        mapFragment = ListingMapFragment(){
            if (it) findViewById<ProgressBar>(R.id.mapLoadProgress).visibility = View.VISIBLE
            else findViewById<ProgressBar>(R.id.mapLoadProgress).visibility = View.GONE
        }

        // commit() runs later, so the fragments are not attached when this method returns. replace
        // drops the copies a recreated activity gets back, so these are the only ones.
        supportFragmentManager.beginTransaction().replace(R.id.mapContainer,  mapFragment).commit()

        // Property Fragment
        propertyFragment = HomeCategoriesFragment()
        supportFragmentManager.beginTransaction().replace(R.id.categoriesFragmentContainer, propertyFragment).commit()

        // Configure Bottom Sheet
        configureBottomSheet()


        findViewById<CardView>(R.id.btnFocusOnMyLocation).setOnClickListener{
            mapFragment.focusOnMyLocation()
        }

        findViewById<ImageView>(R.id.btnBack).setOnClickListener{
            onBackPressed()
        }
    }

    private fun configureBottomSheet(){
        bottomSheetBehavior = BottomSheetBehavior.from<View>(findViewById(R.id.bottom_sheet))
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        // The collapsed sheet peeks at 70% of screen height, truncated. For example, 1999 px gives
        // 1399.3 and so 1399.
        bottomSheetBehavior.peekHeight = (ScreenUtils.getScreenHeight() * 0.7).toInt()
        bottomSheetBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // Every state, including dragging and settling, reaches the view model. Only
                // EXPANDED gets the full-screen styling, so starting to drag down from expanded
                // already reverts the top bar.
                viewModel.updateBottomSheetState(newState)
                if (newState != BottomSheetBehavior.STATE_EXPANDED)
                    makeBottomSheetFullScreen(false)
                else
                    makeBottomSheetFullScreen(true)
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // Logs each slide offset reported during a drag, tagged with the class name.
                Log.d(mTag, "Float = $slideOffset")
            }
        })
        // With hiding disabled, the lowest state the sheet reaches is collapsed.
        bottomSheetBehavior.isHideable = false
    }

    /**
     * Both branches set the same views, so calling it again with the same flag, as successive
     * non-expanded states do, leaves the UI unchanged.
     */
    private fun makeBottomSheetFullScreen(isExpanded: Boolean){
        if(isExpanded) {
            // The background fades in over 300 ms when expanding, while the other branch sets
            // alpha to 0 at once.
            findViewById<FrameLayout>(R.id.searchBarContainerBG).animate().alpha(1f).setDuration(300).start()
            animateTopBar(true)
            findViewById<FrameLayout>(R.id.searchBar).setBackgroundColor(ContextCompat.getColor(this, R.color.lightShark))
            ImageViewCompat.setImageTintList(findViewById<ImageView>(R.id.btnBack), ColorStateList.valueOf(ContextCompat.getColor(this, R.color.appBlue)))
            ImageViewCompat.setImageTintList(findViewById<ImageView>(R.id.btnSearch), ColorStateList.valueOf(ContextCompat.getColor(this, R.color.appBlue)))
            findViewById<FrameLayout>(R.id.searchBarContainerBG).setBackgroundColor(ContextCompat.getColor(this, R.color.lightShark))

            // INVISIBLE keeps each logo's space in the layout, so swapping them does not shift
            // neighbouring views.
            findViewById<FrameLayout>(R.id.cardViewLogo).visibility = View.INVISIBLE
            findViewById<CardView>(R.id.logoExpanded).visibility = View.VISIBLE
            findViewById<CardView>(R.id.logoExpanded).setCardBackgroundColor(ContextCompat.getColor(this, R.color.appColorDark))


            // The four strings from Helpers.getColoredSpanned are joined and parsed as HTML, and
            // this is rebuilt each time the sheet expands.
            val I = Helpers.getColoredSpanned("I", "#AA2098")
            val D = Helpers.getColoredSpanned("D", "#F7B700")
            val A = Helpers.getColoredSpanned("A", "#FF6A7C")
            val K = Helpers.getColoredSpanned("K", "#51B3F3")
            findViewById<TextView>(R.id.txtLogoTitle).text = Html.fromHtml(I + D + A + K)


            // Paired with addCardCornerRadius in the other branch, so the fragment's card changes
            // with each expand and collapse.
            propertyFragment.removeCardCornerRadius()
        }

        else {
            findViewById<FrameLayout>(R.id.searchBarContainerBG).alpha = 0f
            animateTopBar(false)
            findViewById<FrameLayout>(R.id.searchBar).setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent))
            // Swaps the plain color set when expanded for the gradient drawable.
            findViewById<FrameLayout>(R.id.searchBarContainerBG).setBackgroundResource(R.drawable.home_gradeint)


            ImageViewCompat.setImageTintList(findViewById<ImageView>(R.id.btnBack), ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)))
            ImageViewCompat.setImageTintList(findViewById<ImageView>(R.id.btnSearch), ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)))


            findViewById<FrameLayout>(R.id.cardViewLogo).visibility = View.VISIBLE
            findViewById<CardView>(R.id.logoExpanded).visibility = View.INVISIBLE

            propertyFragment.addCardCornerRadius()
        }
    }



    private fun animateTopBar(changeState: Boolean){
        // The transition must start before applyTo so that it records the change and animates it.
        // In the other order, the views jump.
        TransitionManager.beginDelayedTransition(findViewById<ConstraintLayout>(R.id.searchBarContainer))
        if (changeState) searchContainerConstraintSetExpanded.applyTo(findViewById<ConstraintLayout>(R.id.searchBarContainer))
        else searchContainerConstraintSetNormal.applyTo(findViewById<ConstraintLayout>(R.id.searchBarContainer))
    }
}
