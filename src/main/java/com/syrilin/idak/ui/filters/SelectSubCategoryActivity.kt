/*
 * Lets the user pick a subcategory of a given main category and returns the choice to the caller.
 * The caller builds the launch intent with newInstance, and onCreate reads the extras and asks
 * FilterViewModel to load subcategories. The observers then reorder the loaded list and flag the
 * previously selected entry before handing it to the adapter. A tap on a row sets RESULT_OK with
 * the tapped subcategory under "data" and finishes.
 */
package com.syrilin.idak.ui.filters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.syrilin.idak.R
import com.syrilin.idak.adapters.SubCategoriesAdapter
import com.syrilin.idak.changeVisibility
import com.syrilin.idak.common.Helpers
import com.syrilin.idak.common.ToastUtils
import com.syrilin.idak.model.MainCategory
import com.syrilin.idak.model.SubCategory

import java.util.Collections

import kotlinx.android.synthetic.main.activity_select_sub_category.*

import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance

const val PARAM_MAIN_CATEGORY = "mainCategory"

const val PARAM_HAS_SELECTED_SUB_CATEGORY = "hasSelectedSubCategory"

const val PARAM_SELECTED_SUB_CATEGORY = "selectedSubCategory"

class SelectSubCategoryActivity : AppCompatActivity(), KodeinAware {
    override val kodein by closestKodein()
    private val filtersViewModelFactory: FilterViewModelFactory by instance()
    private lateinit var viewModel: FilterViewModel
    private lateinit var subCategoryAdapter: SubCategoriesAdapter
    private lateinit var mainCategory: MainCategory
    private var selectedSubCategory: SubCategory? = null

    companion object {
        fun newInstance(context: Context, mainCategory: MainCategory, subCategory: SubCategory?): Intent {
            return Intent(context, SelectSubCategoryActivity::class.java).apply {
                putExtra(PARAM_MAIN_CATEGORY, mainCategory)
                // This flag is what decides, in onCreate, whether the selected-subcategory extra
                // is read at all.
                putExtra(PARAM_HAS_SELECTED_SUB_CATEGORY, subCategory != null)
                putExtra(PARAM_SELECTED_SUB_CATEGORY, subCategory)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_sub_category)
        viewModel = ViewModelProvider(this, filtersViewModelFactory)[FilterViewModel::class.java]
        // The !! throws if the intent was not built with a main category.
        mainCategory = intent.getParcelableExtra(PARAM_MAIN_CATEGORY)!!
        if (intent.getBooleanExtra(PARAM_HAS_SELECTED_SUB_CATEGORY, false)) {
            selectedSubCategory = intent.getParcelableExtra(PARAM_SELECTED_SUB_CATEGORY)
        }

        rvCategories.layoutManager = LinearLayoutManager(this)
        // The click lambda ignores its first argument and passes only the subcategory back in the
        // result.
        subCategoryAdapter = SubCategoriesAdapter { _, subCategory ->
            setResult(Activity.RESULT_OK, Intent().apply {
                putExtra("data", subCategory)
            })
            finish()
        }
        rvCategories.adapter = subCategoryAdapter

        viewModel.getSubCategories(mainCategory)

        configObservables()
        initStatusBar()
    }

    private fun configObservables() {
        viewModel.loadProgressObservable.observe(this, {
            loadingLayout.changeVisibility(it)
        })

        viewModel.subCategoriesObservable.observe(this, {
            val genericCategory = it.firstOrNull { subCategory -> subCategory.genericCategory }
            // Move the generic category to the front, keeping the order of the others
            for (i in 0..it.indexOf(genericCategory)) {
                Collections.swap(it, 0, i);
            }
            // The earlier selection is matched by _id, not by object identity, so every loaded
            // item sharing that _id gets flagged.
            selectedSubCategory?.let {selected ->
                it.forEach { subCategory ->
                    if (selected._id == subCategory._id) {
                        subCategory.selected = true
                    }
                }
            }
            subCategoryAdapter.addSubCategories(it)
        })

        viewModel.errorMessage.observe(this, {
            // The message content is ignored, and every error shows the same fallback text.
            ToastUtils.showToast(
                this@SelectSubCategoryActivity,
                getString(R.string.fallback_error),
                ToastUtils.TYPES.ERROR
            )
        })
    }

    private fun initStatusBar() {
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The !! throws if the activity has no support action bar.
        Helpers.changeSupportActionHomeButton(this, supportActionBar!!)
        title = "Select Category"
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The Up button behaves like Back, and the super result is still returned.
            android.R.id.home -> onBackPressed()
        }

        return super.onOptionsItemSelected(item)
    }

}
