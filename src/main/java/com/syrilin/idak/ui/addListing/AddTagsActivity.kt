/*
 * Lets the user check tags from the categories whose ids arrive in the intent, and returns the
 * checked tags to the caller. getIntent packs the category ids and earlier tags as extras.
 * onCreate unpacks them, hands the earlier tags to the adapter, asks the view model to load tags
 * and subscribes to the results. The adapter's check callback keeps selectedTags in step, and the
 * done item sends that list back with RESULT_OK, or warns when nothing is checked.
 */
package com.syrilin.idak.ui.addListing

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.syrilin.idak.R
import com.syrilin.idak.adapters.TagCategorysAdapter
import com.syrilin.idak.changeVisibility
import com.syrilin.idak.common.Helpers
import com.syrilin.idak.customviews.snackymaster.Snacky
import com.google.android.material.snackbar.Snackbar
import com.syrilin.idak.model.ListingTag
import com.syrilin.idak.model.ListingTagsByCategory
import kotlinx.android.synthetic.main.activity_add_tags.*
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance

class AddTagsActivity: AppCompatActivity(),
    KodeinAware {

    override val kodein by closestKodein()

    private val viewModelFactory: AddListingViewModelFactory by instance()

    private lateinit var viewModel: AddListingViewModel

    private lateinit var categoryIdList: ArrayList<String>

    /**
     * Holds the checked tags: checking one adds it and unchecking removes it. It starts empty, and
     * the adapter adds the earlier selection as checked once the tags load.
     */
    private var selectedTags: ArrayList<ListingTag> = arrayListOf()

    /**
     * Tags chosen on an earlier visit, read from the "title1" extra and given to the adapter;
     * onCreate does not copy them into selectedTags.
     */
    private var preSelectedTags: ArrayList<ListingTag> = arrayListOf()

    private lateinit var tagCategorysAdapter: TagCategorysAdapter


    companion object {
        /**
         * Builds the intent that onCreate expects: ids under "data" and earlier tags under
         * "title1". Both must be non-null, because onCreate unwraps them with !! and a missing
         * extra throws.
         */
        fun getIntent(activity: Activity, selectedSubCategories: ArrayList<String>, selectedTags: ArrayList<ListingTag>): Intent {
            return Intent(activity, AddTagsActivity::class.java).apply {
                putStringArrayListExtra("data", selectedSubCategories)
                putExtra("title1", selectedTags)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_tags)

        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        Helpers.changeSupportActionHomeButton(this, supportActionBar!!)
        title ="# Tags"

        categoryIdList = intent.getStringArrayListExtra("data")!!
        preSelectedTags = intent.getParcelableArrayListExtra("title1")!!
        viewModel = ViewModelProvider(this, viewModelFactory).get(AddListingViewModel::class.java)

        //For RecyclerView
        rvTagCategories.layoutManager = LinearLayoutManager(this)
        // The callback gets a tag and its new state: a check adds the tag and an uncheck removes
        // it, so checking and then unchecking one tag leaves the list as it was.
        tagCategorysAdapter = TagCategorysAdapter(preSelectedTags, listener = { listingTag, isChecked ->
            if (isChecked){
                selectedTags.add(listingTag)
            }else {
                selectedTags.remove(listingTag)
            }
        })
        rvTagCategories.adapter = tagCategorysAdapter
        // Loading starts before the observers attach, but LiveData gives its latest value to an
        // observer added later, so an early result still reaches the screen.
        viewModel.getListingTags(categoryIdList)
        setUpObservables()
    }

    private fun setUpObservables(){
        viewModel.listingTagsByCategoryObservable.observe(this, Observer { tags ->
            tagCategorysAdapter.submitData(tags as ArrayList<ListingTagsByCategory>)
            // An empty list shows the noTags view with the no-tags message; any other size hides
            // it.
            if (tags.size == 0){
                changeVisibility(noTags, true)
                txtNoData.text = getString(R.string.no_tags_error_message)
            }else{
                changeVisibility(noTags, false)
            }
        })

        viewModel.listingTagsByCategoryProgressObservable.observe(this, Observer { value ->
            changeVisibility(progressBar, value)
        })

        // Any error shows the no-tags message rather than the error's own text, in the same
        // empty-state view.
        viewModel.errorMessage.observe(this, Observer {
            txtNoData.text = getString(R.string.no_tags_error_message)
            changeVisibility(noTags, true)
        })
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.ad_data_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            R.id.done -> {
                // Done needs at least one checked tag. With none, a long warning snackbar appears
                // and the screen stays open; otherwise the list goes back under "data" with
                // RESULT_OK.
                if(selectedTags.isNotEmpty()){
                    val intent = Intent()
                    intent.putExtra("data", selectedTags)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }else{
                    Snacky.builder()
                        .setActivity(this)
                        .setText(getString(R.string.no_tags_selected))
                        .setDuration(Snackbar.LENGTH_LONG)
                        .warning()
                        .show()
                }
            }

        }
        // Super is called for every item, including home and done after they have been handled.
        return super.onOptionsItemSelected(item)
    }

}
