/*
 * Lets the user pick one property category from a list and hands it back to the calling activity.
 * onCreate reads any preselected category from the "data" extra, then loads categories from the
 * local repository in a background coroutine. handleResults marks the preselected row and pushes
 * the list to the adapter on the UI thread. Tapping a row records the choice and calls
 * onBackPressed, which returns it as the result.
 */
package com.syrilin.idak.ui.common

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.syrilin.idak.R
import com.syrilin.idak.adapters.PropertyCategorySelectAdapter
import com.syrilin.idak.common.Helpers
import com.syrilin.idak.common.ResultWrapper
import com.syrilin.idak.model.PropertyCategory
import com.syrilin.idak.repository.PropertyCategoryRepo
import kotlinx.android.synthetic.main.activity_select_category.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance

class SelectCategoryActivity : AppCompatActivity(), KodeinAware {

    override val kodein by closestKodein()
    val propertyCategoryRepo: PropertyCategoryRepo by instance()

    private val categoryList = ArrayList<PropertyCategory>()
    private lateinit var selectCategoryAdapter: PropertyCategorySelectAdapter

    private var selectedCategory : PropertyCategory? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_category)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        Helpers.changeSupportActionHomeButton(this, supportActionBar!!)
        title = "Select Category"

        // If the user leaves without tapping a row, this same incoming category is returned as the
        // result.
        selectedCategory = this.intent.getParcelableExtra("data")

        // Every selection is cleared first so only one row stays marked, then the pick is returned
        // at once.
        selectCategoryAdapter = PropertyCategorySelectAdapter { pos: Int, selected: Boolean ->
            categoryList.forEach {  it.selected =false}

            categoryList[pos].selected = selected
            selectCategoryAdapter.notifyDataSetChanged()
            selectedCategory = categoryList[pos]
            onBackPressed()
        }

        categoriesRv.layoutManager = LinearLayoutManager(this)
        categoriesRv.adapter = selectCategoryAdapter

        getCategories()
    }

    private fun getCategories() {
        // Runs off the main thread, so UI work below goes through runOnUiThread.
        GlobalScope.async {
            when (val result = propertyCategoryRepo.getPropertyCategoriesLocal()) {
                is ResultWrapper.Value -> {
                    // A null list gives no update and no message, so the list stays empty.
                    if (result.value != null) {
                        // "All Categories" entry at the top means no filter
                        val noFilter = PropertyCategory("0", "All Categories", "", "", false)
                        val categories = ArrayList(result.value)
                        // Index 0 keeps the no-filter entry first, e.g. repo [A, B] becomes [All
                        // Categories, A, B].
                        categories.add(0, noFilter)
                        handleResults(categories)
                    }
                }
                is ResultWrapper.Error -> {
                    runOnUiThread {
                        Toast.makeText(this@SelectCategoryActivity, "Error Occurred", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    private fun handleResults(result:List<PropertyCategory>) {
        // Contents are replaced in place because the adapter callback indexes categoryList by
        // position.
        categoryList.clear()
        categoryList.addAll(result)

        if (selectedCategory != null) {
            categoryList.forEach {
                // Matching is by _id, so the category passed in by the caller still marks the
                // corresponding loaded row.
                if (it._id == selectedCategory?._id) {
                    it.selected = true
                }
            }
        }

        runOnUiThread {
            selectCategoryAdapter.updatePostList(categoryList)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar up arrow goes through onBackPressed, so it returns the same result as the
        // back key.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {


        val returnIntent = Intent()
        // With a category, the caller gets RESULT_OK and the category under "data"; otherwise it
        // gets RESULT_CANCELED.
        if (selectedCategory != null) {
            returnIntent.putExtra("data", selectedCategory)
            setResult(RESULT_OK, returnIntent)
        } else {
            setResult(AppCompatActivity.RESULT_CANCELED, returnIntent)
        }
        finish()
    }
}

enum class SelectCategoryActivitype {
}
