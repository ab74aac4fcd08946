/*
 * Shows the signed-in user's ads as a scrolling list. onCreate sets up a custom action bar and
 * gets MonetizationViewModel through a factory injected by Kodein. It then builds the RecyclerView
 * and its adapter, registers observers on the view model, and only after that asks the view model
 * to load ads for the current Firebase user id. The observers fill the adapter's list, run a
 * shimmer placeholder while the first load is in progress, and show or hide the empty-state view.
 * The up button in the action bar leads back through the back action.
 */
package com.syrilin.idak.ui.monetization

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.syrilin.idak.changeVisibility
import com.syrilin.idak.common.Helpers
import com.google.firebase.auth.FirebaseAuth

import kotlinx.android.synthetic.main.activity_inactive_ads.*

import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance

import com.syrilin.idak.R

class MyAdsActivity : AppCompatActivity(), KodeinAware {
    /**
     * Uses the Kodein container closest in the context hierarchy; the two injected fields below
     * are looked up lazily from it on first access.
     */
    override val kodein: Kodein by closestKodein()

    private val myAdsViewModelFactory: MonetizatonModelFactory by instance()
    private val auth : FirebaseAuth by instance()

    private lateinit var viewModel : MonetizationViewModel
    private lateinit var adapter : MyAdsAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inactive_ads)

        //Setup custom action bar
        this.supportActionBar?.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
        this.supportActionBar?.setDisplayShowCustomEnabled(true)
        this.supportActionBar?.setHomeButtonEnabled(true)
        this.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        this.supportActionBar?.setCustomView(R.layout.layout_custom_action_bar)
        Helpers.changeSupportActionHomeButton(this, this.supportActionBar!!)
        this.supportActionBar?.customView?.findViewById<TextView>(R.id.txtSave)?.visibility = View.GONE
        this.supportActionBar?.customView?.findViewById<TextView>(R.id.txtPageName)?.text = "In Active Ads"
        this.supportActionBar?.customView?.findViewById<TextView>(R.id.txtPageName)
            ?.setTextColor(ContextCompat.getColor(this, R.color.app_text_highlight))

        viewModel = ViewModelProviders.of(this, myAdsViewModelFactory)
            .get(MonetizationViewModel::class.java)

        // setUpUi must run before setUpObservables, because the list observer calls
        // adapter.submitList and would otherwise reach a lateinit adapter that is not yet set.
        setUpUi()
        setUpObservables()

        // Requires a signed-in user: a null currentUser makes the !! throw before any load starts.
        val uid = auth.currentUser!!.uid
        // Called after the observers are registered, so the values the view model publishes reach
        // the adapter, the shimmer and the empty-state view.
        viewModel.loadMyAds(uid)

    }

    private fun setUpUi() {
        adapter = MyAdsAdapter() {

        }
        rvVehicles.layoutManager = LinearLayoutManager(this)
        rvVehicles.adapter = adapter
    }

    private fun setUpObservables() {
        viewModel.myAdsListObservable.observe(this, Observer { list ->
            adapter.submitList(list)
        })

        viewModel.initialLoading.observe(this, Observer {
            showLoading(it)
        })

        viewModel.noDataAvailable.observe(this, Observer { shouldShow ->
            noData.changeVisibility(shouldShow)
        })
    }

    /**
     * Stopping the shimmer when hiding it keeps a gone placeholder from animating, and starting it
     * on show makes it visible again.
     */
    private fun showLoading(show : Boolean) {
        if (show) {
            shimmer_view_container.visibility = View.VISIBLE
            shimmer_view_container.startShimmer()
        } else {
            shimmer_view_container.visibility = View.GONE
            shimmer_view_container.stopShimmer()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
        }
        // Home is handled through onBackPressed, and the item still goes to the superclass, whose
        // result is returned.
        return super.onOptionsItemSelected(item)
    }
}
