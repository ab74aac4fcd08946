package com.syrilin.idak.ui.addListing

import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syrilin.idak.R
import com.syrilin.idak.adapters.AddImageAdapter
import com.syrilin.idak.adapters.ContactPersonDisplayAdapter
import com.syrilin.idak.adapters.ListingCategoryAdapter
import com.syrilin.idak.adapters.RentalAdapter
import com.syrilin.idak.changeVisibility
import com.syrilin.idak.model.SubCategory
import org.kodein.di.KodeinAware
import org.kodein.di.android.kodein

@Suppress("DEPRECATION")
class AddListingActivity : AppCompatActivity(), KodeinAware {


    override val kodein by kodein()
    private lateinit var viewModel: AddListingViewModel
    private lateinit var selectedImageAdapter: AddImageAdapter
    private lateinit var rentalAdapter: RentalAdapter
    private var categoryAdapter: ListingCategoryAdapter? = null
    private lateinit var contactPersonDisplayAdapter: ContactPersonDisplayAdapter
    private var selectedImagePosition = 0
    private var isEditFlag = false

    private var selectedSubCategoryList = ArrayList<SubCategory>()




    // Sets up the image, rental, category and contact lists of the screen and their adapters.
    private fun setUpUi() {
        // Ride category defaults apply only to a new listing, so editing keeps the stored value.
        // "Rides" starts as RENT_VEHICLE and any other main category sets an empty name.
        if (!isEditFlag) {
            when (viewModel.getMainCategoryName()) {
                "Rides" -> {
                    setUpRidesCategory("RENT_VEHICLE")
                    viewModel.setRideCategoryName("RENT_VEHICLE")
                }
                else -> {
                        viewModel.setRideCategoryName("")
                }
            }
        }
        // The tapped position is saved before the picker opens so the chosen image can go to that
        // slot. Slots that already hold a selected image do not reopen the picker.
        selectedImageAdapter = AddImageAdapter(
            listener = { position, item ->
                selectedImagePosition = position
                if (item == null || !item.selected)
                    openSelectImageDialog()
            },
            deleteListener = {
                viewModel.getSelectedImageContainers().remove(it)
            }
        )

        // Nested scrolling is off so this list scrolls with the enclosing page. Up to 20
        // off-screen item views stay cached.
        with(findViewById<RecyclerView>(R.id.rvImageList)) {
            isNestedScrollingEnabled = false
            setItemViewCacheSize(20)
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this@AddListingActivity, LinearLayoutManager.HORIZONTAL, false)
            adapter = selectedImageAdapter
        }
        // A removed rental leaves both the list and the request parameters. The divider hides once
        // no rentals remain.
        rentalAdapter = RentalAdapter(listener = { position, item ->
            rentalAdapter.removeItem(position)
            viewModel.getApiParametersModel().rental.remove(item)
            if (rentalAdapter.itemCount == 0)
                findViewById<View>(R.id.rentalsViewDivider).changeVisibility(false)

        })
        with(findViewById<RecyclerView>(R.id.rvRentals)) {
            layoutManager = LinearLayoutManager(this@AddListingActivity)
            adapter = rentalAdapter
            isNestedScrollingEnabled = false
        }
        // Categories must be non-null here or the `!!` throws. Removal also updates the selected
        // sub-categories and the tags.
        categoryAdapter = ListingCategoryAdapter( listener = { position, category ->
            viewModel.getApiParametersModel().categories!!.remove(category._id)
            selectedSubCategoryList.remove(category)
            clearTags(this.viewModel.getApiParametersModel().categories!!)
            categoryAdapter?.removeItem(position)
            viewModel.getApiParametersModel().categories!!.remove(category._id)
            categoryAdapter?.let{
                if (it.itemCount == 0){
                    findViewById<FrameLayout>(R.id.tagsFrameLayout).changeVisibility(false)
                }
            }
        })
        with(findViewById<RecyclerView>(R.id.rvCategories)) {
            layoutManager = LinearLayoutManager(this@AddListingActivity)
            adapter = categoryAdapter
            isNestedScrollingEnabled = false
        }



        // If contactNumber is null, only the displayed row is removed.
        contactPersonDisplayAdapter = ContactPersonDisplayAdapter(this, { position, item ->
            contactPersonDisplayAdapter.removeItem(position)
            viewModel.getApiParametersModel().contactNumber?.remove(item)
        })

        with(findViewById<RecyclerView>(R.id.rvPhones)) {
            layoutManager = LinearLayoutManager(this@AddListingActivity)
            adapter = contactPersonDisplayAdapter
            isNestedScrollingEnabled = false
        }
    }

}
