/*
 * Routes a slider tap to a subcategory listing: it reads the "subcategoryid" extra, asks the view
 * model to load that subcategory, then opens ListingActivity with the subcategory and its main
 * category and finishes itself. If loading fails, it just finishes.
 */
package com.syrilin.idak.ui.landing

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.syrilin.idak.R
import com.syrilin.idak.model.MainCategory
import com.syrilin.idak.model.SubCategory
import com.syrilin.idak.ui.listing.ListingActivity

import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance

class SliderRoutingActivity() : AppCompatActivity(), KodeinAware {

    override val kodein by closestKodein()
    private val viewModelFactory: SliderRoutingViewModelFactory by instance()

    private var mainCategory: MainCategory? = null
    private var subCategory: SubCategory? = null
    private var subCategoryId = ""


    private lateinit var viewModel: SliderRoutingViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        setContentView(R.layout.activity_slider_routing)

        viewModel = ViewModelProvider(this, viewModelFactory).get(SliderRoutingViewModel::class.java)

        val bundle = intent.extras
        // The !! throws if the intent has no "subcategoryid" extra.
        subCategoryId = bundle?.getString("subcategoryid")!!

        viewModel.getSubCategory(subCategoryId)

        // Observers can be registered after the request starts, because LiveData hands its latest
        // value to an observer once it becomes active.
        configObservable()
    }

    private fun configObservable() {
        viewModel.subCategory.observe(this, Observer {
            subCategory = it
            // The main category is taken from the loaded subcategory and passed along as its own
            // extra.
            mainCategory = subCategory!!.mainCategory
            val intent = Intent(this, ListingActivity::class.java)
            intent.putExtra("data",subCategory)
            intent.putExtra("mainCategory",mainCategory)
            startActivity(intent)
            // Finishing removes this screen, so going back from the listing skips it.
            finish()
        })

        viewModel.errorMessage.observe(this, Observer {
            finish()
        })
    }
}
