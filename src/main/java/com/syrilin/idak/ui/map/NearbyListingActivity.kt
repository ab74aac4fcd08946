/*
 * Hosts the nearby-listings map screen. onCreate hides the action bar and draws the layout behind
 * a transparent status bar. It then reads the category ids from the launching intent and hands
 * them to a ListingMapFragment that it adds to the container. It also wires the on-screen buttons
 * to the fragment's methods. The fragment reports loading through a callback that shows or hides
 * the progress bar.
 */
package com.syrilin.idak.ui.map

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView

import com.syrilin.idak.R
import com.syrilin.idak.common.Helpers

import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance

class NearbyListingActivity : AppCompatActivity(), KodeinAware {
    override val kodein: Kodein by closestKodein()
    private val propertyViewModelFactory by instance<ListingMapViewModelFactory>()
    private lateinit var mapFragment : ListingMapFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nearby_property)

        supportActionBar?.hide()

        // Draw the layout behind a transparent status bar
        if (Build.VERSION.SDK_INT in 19..20) {
            Helpers.setWindowFlag(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true,window
            )
        }
        if (Build.VERSION.SDK_INT >= 19) {
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
        // On API 21 and later the translucent flag is cleared, because statusBarColor takes effect
        // only when that flag is off.
        if (Build.VERSION.SDK_INT >= 21) {
            Helpers.setWindowFlag(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false,window
            )
            window.statusBarColor = Color.TRANSPARENT
        }
        // Either extra may be null when the intent lacks it. The values are passed on unchanged.
        val categoryId = intent.getStringExtra("data")
        val mainCategoryId = intent.getStringExtra("mainCategory")

        // The fragment calls this lambda with true when loading starts and false when it ends. The
        // progress bar is looked up again on each call.
        mapFragment = ListingMapFragment { loading ->
            if(loading){
                val loadingBar : ProgressBar = findViewById(R.id.progressBar)
                loadingBar.visibility = View.VISIBLE
            } else {
                val loadingBar : ProgressBar = findViewById(R.id.progressBar)
                loadingBar.visibility = View.GONE
            }
        }

        val bundle = Bundle()
        bundle.putString("categoryId", categoryId)
        bundle.putString("mainCategoryId", mainCategoryId)

        // The arguments are attached before the transaction commits, so the fragment already has
        // both ids when it is created.
        mapFragment.arguments = bundle

        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.add(R.id.container, mapFragment).commit()


        val btnLoadMore : CardView = findViewById(R.id.btnLoadMore)

        // mapFragment is assigned above, before any listener is set, so the lateinit is
        // initialised by the time a click arrives.
        btnLoadMore.setOnClickListener{
            mapFragment.loadMoreFromCurrentArea()
        }

        val btnFocusOnMyLocation : CardView = findViewById(R.id.btnFocusOnMyLocation)

        btnFocusOnMyLocation.setOnClickListener{
            mapFragment.focusOnMyLocation()
        }

        val btnBack : ImageView = findViewById(R.id.btnBack)

        btnBack.setOnClickListener{
            onBackPressed()
        }

        val btnFilter : ImageView = findViewById(R.id.btnFilter)

        btnFilter.setOnClickListener{

        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home item triggers back navigation, and the method still returns the superclass
        // result.
        if (item.itemId == android.R.id.home){
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
}
