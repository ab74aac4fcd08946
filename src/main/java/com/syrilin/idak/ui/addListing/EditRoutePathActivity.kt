/*
 * Shows a route as a list of stops that the user can delete or move up and down, then returns the
 * edited list. The stops arrive as a JSON string under "data", and Gson parses them into
 * AddressLocation objects for the adapter, which holds the displayed order. A removal updates both
 * the local list and the adapter, while a move changes only the adapter. So the done item counts
 * stops on the local list, then takes the final order from the adapter and sends it back as JSON.
 */
package com.syrilin.idak.ui.addListing

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.syrilin.idak.R
import com.syrilin.idak.common.Helpers
import com.syrilin.idak.customviews.snackymaster.Snacky
import com.google.android.material.snackbar.Snackbar
import com.syrilin.idak.model.AddressLocation
import com.syrilin.idak.ui.addListing.data.EditRoutePathAdapter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.activity_edit_route_path.*

class EditRoutePathActivity: AppCompatActivity() {

    private lateinit var editRoutePathAdapter: EditRoutePathAdapter

    // Nullable because Gson returns null for a null string; it stays the empty list if parsing
    // throws.
    private var selectedRoutePath: ArrayList<AddressLocation>? = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_route_path)
        initActionBar()
        setUpUI()
    }

    private fun setUpUI(){
        // The TypeToken keeps the generic element type, so Gson builds AddressLocation objects
        // instead of plain maps.
        val type = object : TypeToken<List<AddressLocation>>() {}.type
        val data = intent.getStringExtra("data")
        try {
            selectedRoutePath = Gson().fromJson(data, type) as ArrayList<AddressLocation>?
        }catch (e: Exception){
            e.printStackTrace()
        }

        // A removal must drop the stop from both lists, because done counts stops on
        // selectedRoutePath. Up and down swaps go to the adapter alone, and its list supplies the
        // final order.
        editRoutePathAdapter = EditRoutePathAdapter(onItemRemoveClickListener = {routeItem->
            selectedRoutePath?.remove(routeItem)
            editRoutePathAdapter.removeRoute(routeItem)
        }, onItemUpClickListener = {
            editRoutePathAdapter.swapUpRoute(it)
        }, onItemDownClickListener = {
            editRoutePathAdapter.swapDownRoute(it)
        })

        rvEditRoutePath.layoutManager = LinearLayoutManager(this)
        rvEditRoutePath.adapter = editRoutePathAdapter

        selectedRoutePath?.let { editRoutePathAdapter.updateRoutes(it) }
    }

    private fun initActionBar() {
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        Helpers.changeSupportActionHomeButton(this, supportActionBar!!)
        title = "Route"
    }


    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.ad_data_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            R.id.done -> {
                // At least two stops are needed. Three stops with one removed passes, while a
                // single stop or a null list (counted as 0) shows a warning and keeps the screen
                // open.
                if((selectedRoutePath?.size ?: 0) > 1 ){
                    selectedRoutePath = editRoutePathAdapter.getRouteListData()
                    val intent = Intent()
                    intent.putExtra("data", Gson().toJson(selectedRoutePath).toString())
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
        return super.onOptionsItemSelected(item)
    }
}
