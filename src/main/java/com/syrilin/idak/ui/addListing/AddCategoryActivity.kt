/*
 * Lets the user pick subcategories of one main category and hands the picked ones back to the
 * calling activity. onCreate reads the intent extras, wires the adapter's tap callback and asks
 * the view model for subcategories. The observer then marks the preselected entries, drops the
 * generic entry and fills the adapter. Taps change `selected` on entries of `categoryList`, which
 * `done` later reads to build the result. With the "title3" flag set, a tap ends the screen at
 * once.
 */
package com.syrilin.idak.ui.addListing

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.syrilin.idak.R
import com.syrilin.idak.adapters.SubCategoriesAdapter
import com.syrilin.idak.changeVisibility
import com.syrilin.idak.common.Helpers
import com.syrilin.idak.common.ToastUtils
import com.syrilin.idak.customviews.snackymaster.Snacky
import com.google.android.material.snackbar.Snackbar
import com.syrilin.idak.model.SubCategory
import kotlinx.android.synthetic.main.activity_add_category.*
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance
import java.util.ArrayList

class AddCategoryActivity : AppCompatActivity(), KodeinAware {

    override val kodein: Kodein by closestKodein()
    private lateinit var addListingViewModel: AddListingViewModel
    private val addListingViewModelFactory: AddListingViewModelFactory by instance()
    /**
     * Read from the "title1" extra and required non-null by the `getSubCategories` call in
     * onCreate.
     */
    private var mainCategoryId: String?=null
    private lateinit var subCategoryAdapter: SubCategoriesAdapter
    /**
     * Holds the fetched subcategories; selection state lives on these objects, and the adapter is
     * filled from this list.
     */
    private val categoryList: ArrayList<SubCategory> = arrayListOf()
    private var isOneCategorySelected: Boolean = false
    /**
     * Copied from the "data" extra; matched by `_id` against the fetched list to restore
     * `selected` and `isEditable`.
     */
    private val preselectedCategories: ArrayList<SubCategory> = arrayListOf()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_category)
        // The `!!` throws when the theme provides no support action bar.
        Helpers.changeSupportActionHomeButton(this, supportActionBar!!)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = "Categories"
        addListingViewModel = ViewModelProvider(
            this,
            addListingViewModelFactory
        ).get(AddListingViewModel::class.java)
        // Any exception while reading extras is printed and swallowed, leaving the defaults: no
        // preselection, null id and multi-select mode.
        try {
            intent.getParcelableArrayListExtra<SubCategory>("data")?.run {
                if (isNotEmpty()) {
                    preselectedCategories.addAll(this)
                }
            }
            mainCategoryId = intent.getStringExtra("title1")
            isOneCategorySelected =  intent.getBooleanExtra("title3", false)
            if (isOneCategorySelected)
                title = "Vehicle Types"
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The tapped item is looked up again by `_id` so the change lands on the `categoryList`
        // element. `first` throws NoSuchElementException when no element has that id.
        subCategoryAdapter = SubCategoriesAdapter { _, subCategory ->
            if (isOneCategorySelected){
                // Single selection: select only the tapped category and return it right away
                if (preselectedCategories.isEmpty() || preselectedCategories.any { it.isEditable }) {
                    // Every entry is cleared first, so the toggle below always yields true and
                    // exactly one entry ends up selected.
                    categoryList.forEach { it.selected = false }
                    categoryList.first { it._id == subCategory._id }.apply {
                        selected = !categoryList.first { it._id == subCategory._id }.selected
                    }
                    subCategoryAdapter.notifyDataSetChanged()
                    done()
                }
            }else{
                // In multi mode a non-editable entry keeps its state; an editable one flips on
                // each tap.
                if (subCategory.isEditable) {
                    categoryList.first { it._id == subCategory._id }.apply {
                        selected = !categoryList.first { it._id == subCategory._id }.selected
                    }
                    subCategoryAdapter.notifyDataSetChanged()
                }
            }
        }
        rvCategories.layoutManager = LinearLayoutManager(this)
        rvCategories.adapter = subCategoryAdapter
        // Throws NullPointerException when the "title1" extra is absent.
        addListingViewModel.getSubCategories(mainCategoryId!!)
        setUpUi()
        setUpObservables()
    }

    private fun setUpObservables() {
        // Each emission rebuilds the list from scratch, so earlier taps are replaced by the
        // preselected state.
        addListingViewModel.subCategoriesObservable.observe(this, Observer {
            categoryList.clear()
            categoryList.addAll(it)
            // Preselected entries with no matching `_id` in the fetched list have no effect.
            preselectedCategories.forEach { selectedCategory ->
                categoryList.forEach { subCategory ->
                    if (selectedCategory._id == subCategory._id)
                    {
                        subCategory.selected = true
                        subCategory.isEditable = selectedCategory.isEditable
                    }
                }
            }
            if (categoryList.isEmpty())
                contentContainer.visibility = View.GONE
            // Only the first entry with `genericCategory` set is removed. It is removed after the
            // merge, so it cannot be returned even if it was preselected.
            categoryList.firstOrNull { sc -> sc.genericCategory }?.let {
                categoryList.remove(it)
            }
            subCategoryAdapter.addSubCategories(categoryList)
        })
        addListingViewModel.subCategoriesProgressStateObservable.observe(this, Observer { isLoading ->
            if (isLoading) showProgress() else
                hideProgress()
        })

        // The emitted message is not shown; every error shows the same fallback text.
        addListingViewModel.errorMessage.observe(this, Observer {
            ToastUtils.showToast(
                this,
                getString(R.string.fallback_error),
                ToastUtils.TYPES.ERROR
            )
        })
    }

    fun hideProgress() {
        progressIndicator.changeVisibility(false)
        contentContainer.changeVisibility(true)
    }

    fun showProgress() {
        progressIndicator.changeVisibility(true)
        contentContainer.changeVisibility(false)

    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.ad_data_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * With nothing selected, a warning snackbar appears and the activity stays open.
     */
    private fun done() {
        val subCategories = getSelectedCategories()
        if (subCategories.isEmpty()) {
            Snacky.builder()
                .setActivity(this)
                .setText(getString(R.string.category_atleast_required))
                .setDuration(Snackbar.LENGTH_LONG)
                .warning()
                .show()

        } else {
            val intent = Intent()
            // Uses the same "data" key the preselection is read from.
            intent.putExtra("data", subCategories)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Goes back without calling `setResult`, so the caller gets the default
            // RESULT_CANCELED.
            android.R.id.home -> {
                onBackPressed()
            }
            R.id.done -> {
                done()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Keeps the order of `categoryList`.
     */
    private fun getSelectedCategories(): ArrayList<SubCategory> {
        val selectedCat = arrayListOf<SubCategory>()
        categoryList.forEach {
            if (it.selected) selectedCat.add(it)
        }
        return selectedCat
    }

    private fun setUpUi() {
    }
}
