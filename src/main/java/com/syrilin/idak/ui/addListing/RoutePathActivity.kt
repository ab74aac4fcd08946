/*
 * Shows an ordered route of AddressLocation stops and returns it to the caller. The route arrives
 * as a JSON string in the "data" extra, is parsed into selectedRoutePath and is handed to a
 * RoutePathAdapter for display. The edit and add menu items open child screens with the route as
 * JSON, and each child's result replaces selectedRoutePath and refreshes the adapter. The two
 * child screens return the route in different forms: the edit screen sends JSON and the add screen
 * sends a parcelable list. Back and Up both return the current list itself, not JSON, under
 * "data".
 */
package com.syrilin.idak.ui.addListing

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.recyclerview.widget.LinearLayoutManager
import com.syrilin.idak.R
import com.syrilin.idak.common.Helpers
import com.syrilin.idak.customviews.snackymaster.Snacky
import com.google.android.material.snackbar.Snackbar
import com.syrilin.idak.model.AddressLocation
import com.syrilin.idak.ui.addListing.data.RoutePathAdapter
import com.syrilin.idak.ui.common.SelectLocationActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import androidx.appcompat.app.AppCompatActivity
import kotlinx.android.synthetic.main.activity_route_path.*

class RoutePathActivity : AppCompatActivity() {

    // Created in setUpUI during onCreate, so it exists before any child result reaches
    // onActivityResult.
    private lateinit var routePathAdapter:RoutePathAdapter
    // Holds the current route in stop order. It is null when the incoming extra is missing or
    // cannot be parsed, and each child result replaces it as a whole.
    private var selectedRoutePath: ArrayList<AddressLocation>? = null

    // These request codes tell onActivityResult which child screen a result came from: 311 is the
    // edit screen and 312 is the add screen.
    private val AD_ROUTE_CODE = 311
    private val AD_ADD_ROUTE_CODE = 312

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_route_path)
        initActionBar()
        setUpUI()
    }

    private fun setUpUI() {
        // The TypeToken keeps the generic element type, so Gson builds AddressLocation objects
        // instead of maps. Gson builds a List of this type as an ArrayList, which is why it can be
        // assigned to the ArrayList field.
        val type: Type = object : TypeToken<List<AddressLocation>>() {}.type
        val routeData = intent.getStringExtra("data")

        // A parse failure is only printed, and selectedRoutePath stays null, so the screen starts
        // with an empty list.
        try {
            selectedRoutePath = Gson().fromJson(routeData, type)
        }catch (e:Exception){
            e.printStackTrace()
        }

        routePathAdapter = RoutePathAdapter()
        rvRoutePath.apply {
            layoutManager = LinearLayoutManager(this@RoutePathActivity)
            adapter = routePathAdapter
        }

        // The adapter is filled only when parsing produced a list.
        selectedRoutePath?.let {
            routePathAdapter.updateRoutes(it)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == AD_ROUTE_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                val type: Type = object : TypeToken<List<AddressLocation>>() {}.type
                val routeJson = data?.getStringExtra("data")
                // The edited list replaces the current route as a whole, including its new order
                // and any removals.
                selectedRoutePath = Gson().fromJson(routeJson, type)
                routePathAdapter.updateRoutes(selectedRoutePath!!)
            }
        }else if(requestCode == AD_ADD_ROUTE_CODE){
            if (resultCode == Activity.RESULT_OK) {
                // The add screen returns a parcelable list rather than JSON, and that list becomes
                // the whole new route.
                selectedRoutePath = data?.getParcelableArrayListExtra("data")
                selectedRoutePath?.let {
                    routePathAdapter.updateRoutes(it)
                }
            }
        }
    }

    private fun initActionBar(){
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The !! throws if the activity has no support action bar.
        Helpers.changeSupportActionHomeButton(this, supportActionBar!!)
        title = "Route"
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater: MenuInflater = menuInflater
        // Both menu resources are inflated into the same menu, so the edit and add icons appear
        // together.
        inflater.inflate(R.menu.ad_edit_menu, menu)
        inflater.inflate(R.menu.ad_plus_icon_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            // Up returns the current route, even when it is null or has fewer than 2 stops, and
            // then closes the screen.
            android.R.id.home -> {
                val intent = Intent()
                intent.putExtra("data", selectedRoutePath)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }

            R.id.iconAdd ->{
                val intent = Intent(this, SelectLocationActivity::class.java)
                // The route is sent as JSON. When the route is null, Gson writes the string
                // "null".
                intent.putExtra("data", Gson().toJson(selectedRoutePath).toString())

                startActivityForResult(intent,AD_ADD_ROUTE_CODE)
            }

            R.id.edit -> {
                val intent = Intent(this, EditRoutePathActivity::class.java)
                intent.putExtra("data", Gson().toJson(selectedRoutePath).toString())

                startActivityForResult(intent,AD_ROUTE_CODE)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // The screen only closes when the route has at least 2 stops, a start and an end.
        // Otherwise, and with no route at all, it stays open and shows a warning.
        if ((selectedRoutePath?.size ?: 0) > 1){
            val intent = Intent()
            intent.putExtra("data", selectedRoutePath)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }else{
            Snacky.builder()
                .setActivity(this)
                .setText("Please select at least 2 stops.")
                .setDuration(Snackbar.LENGTH_LONG)
                .warning()
                .show()
        }
    }
}
