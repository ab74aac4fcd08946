package com.syrilin.idak.ui.addListing

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import com.syrilin.idak.R
import com.syrilin.idak.customviews.placePicker.AddressData
import com.syrilin.idak.model.AddressLocation
import com.syrilin.idak.model.SubCategory
import com.syrilin.idak.ui.common.AdDescActivity
import com.syrilin.idak.ui.common.AdTitleActivity
import com.syrilin.idak.ui.common.AddTransportTimesActivity
import com.syrilin.idak.ui.common.SelectLocationActivity
import com.google.gson.Gson
import org.kodein.di.KodeinAware
import org.kodein.di.android.kodein

/**
 * Screen for creating or editing a listing, where isEditFlag selects which. Each row opens a
 * sub-screen for one field, seeded with the current value, and reports back through its request
 * code.
 */
class AddListingActivity : AppCompatActivity(), KodeinAware {
    override val kodein by kodein()
    private lateinit var viewModel: AddListingViewModel
    private var mainCategoryId: String? = null
    private var isEditFlag: Boolean = false
    private var isProgress: Boolean = false
    /**
     * Each request code must stay distinct, because results are matched back to their field by
     * this number alone.
     */
    private val AD_DESC_CODE = 2
    private val AD_RENTAL_CODE = 3
    private val AD_CATEGORY_CODE = 4
    private val AD_VEHICLE_TYPE_CODE = 5
    private val AD_ADRESS_CODE = 6
    private val SELECT_LOCATION_CODE = 7
    private val AD_CONTACT_CODE = 8
    private val AD_EMAIL_CODE = 9
    private val AD_ROUTE_CODE = 10
    private val AD_TRANSPORT_TIME_CODE = 11
    private val AD_NAME_CODE = 12
    private val AD_TAGS_CODE = 13
    private var addressData: AddressData? = null
    private val stopsList = ArrayList<AddressLocation>()
    private var selectedSubCategoryList: ArrayList<SubCategory>? = null
    private var isListingLocationVisibility = false


    private fun setUpListeners() {
        findViewById<CardView>(R.id.postBtn).setOnClickListener {
            // Taps that arrive while a post is in flight are ignored. This listener only sets the
            // flag and never clears it.
            if (!isProgress) {
                isProgress = true
                // Validation markers from an earlier attempt are cleared before a new submit.
                clearValidations("All")
                // The `!!` throws when no user is signed in. The user id must be set before
                // createListing reads the model.
                viewModel.apiParametersModel.userId = auth.currentUser!!.uid
                val apiParametersModelData: String = Gson().toJson(viewModel.apiParametersModel)
                viewModel.createListing(isEditFlag)
            }
        }
        findViewById<CardView>(R.id.rentalCardView).setOnClickListener {
            setUpRidesCategory("RENT_VEHICLE")
        }
        findViewById<CardView>(R.id.sharedCardView).setOnClickListener {
            setUpRidesCategory("SHARED_VEHICLE")
        }
        findViewById<ConstraintLayout>(R.id.rentalsLayout).setOnClickListener {
            val intent = Intent(this, AdRentalActivity::class.java)
            intent.putExtra("data", viewModel.apiParametersModel.rental)
            startActivityForResult(intent, AD_RENTAL_CODE)
        }
        findViewById<ConstraintLayout>(R.id.categoriesLayout).setOnClickListener {
            val intent = Intent(this, AddCategoryActivity::class.java)
            // "title3" is only present for Rides. For other categories the extra is absent, not
            // false.
            if (viewModel.mainCategoryName == "Rides")
                intent.putExtra("title3", true)
            intent.putExtra("data", selectedSubCategoryList)
            intent.putExtra("title1", mainCategoryId)
            startActivityForResult(intent, AD_CATEGORY_CODE)
        }
        findViewById<ConstraintLayout>(R.id.tagsLayout).setOnClickListener {
            val intent =
                AddTagsActivity.getIntent(
                    this,
                    viewModel.apiParametersModel.categories,
                    viewModel.selectedTagListingTag
                )
            startActivityForResult(intent, AD_TAGS_CODE)
        }
        findViewById<ConstraintLayout>(R.id.listingVehicleType).setOnClickListener {
            val intent = Intent(this, AdVehicleTypeActivity::class.java)
            intent.putExtra("data", viewModel.apiParametersModel.vehicleTypeId)
            startActivityForResult(intent, AD_VEHICLE_TYPE_CODE)
        }
        findViewById<ConstraintLayout>(R.id.emailLayout).setOnClickListener {
            val intent = Intent(this, AdEmailActivity::class.java)
            intent.putExtra("data", viewModel.apiParametersModel.contactEmail)
            startActivityForResult(intent, AD_EMAIL_CODE)
        }
        findViewById<ConstraintLayout>(R.id.addressLayout).setOnClickListener {
            val intent = Intent(this, AdAddressActivity::class.java)
            intent.putExtra("data", viewModel.apiParametersModel.address)
            intent.putExtra("title1", addressData)
            intent.putExtra("title2", isListingLocationVisibility)
            startActivityForResult(intent, AD_ADRESS_CODE)
        }
        findViewById<ConstraintLayout>(R.id.listingCity).setOnClickListener {
            val intent = Intent(this, SelectLocationActivity::class.java)
            intent.putExtra("title1", true)
            startActivityForResult(intent, SELECT_LOCATION_CODE)
        }
        findViewById<ConstraintLayout>(R.id.phoneLayout).setOnClickListener {
            val intent = Intent(this, AdContactPersonsActivity::class.java)
            intent.putExtra("data", viewModel.apiParametersModel.contactNumber)
            startActivityForResult(intent, AD_CONTACT_CODE)
        }

        findViewById<ConstraintLayout>(R.id.routeLayout).setOnClickListener {
            // Existing stops open the route editor with the whole list. With no stops, the
            // location picker chooses the first one. Both report back under AD_ROUTE_CODE, so one
            // result branch handles either path.
            if (stopsList.size > 0) {
                val i = Intent(this, RoutePathActivity::class.java)
                // The stops travel as a JSON string, so AddressLocation does not need to be
                // parcelable.
                i.putExtra("data", Gson().toJson(stopsList).toString())
                startActivityForResult(i, AD_ROUTE_CODE)

            } else {
                val i = Intent(this, SelectLocationActivity::class.java)
                i.putExtra("data", Gson().toJson(stopsList).toString())
                startActivityForResult(i, AD_ROUTE_CODE)
            }
        }

        findViewById<ConstraintLayout>(R.id.timesLayout).setOnClickListener {
            val intent = Intent(this, AddTransportTimesActivity::class.java)
            // The schedule is passed only when it holds entries. A null value or an empty list
            // sends no extra, so the times screen starts blank.
            if (viewModel.scheduleList.value?.isEmpty() == false)
            intent.putExtra("data", Gson().toJson(viewModel.scheduleList.value))
            startActivityForResult(intent, AD_TRANSPORT_TIME_CODE)
        }
        findViewById<ConstraintLayout>(R.id.descriptionLayout).setOnClickListener {
            val intent = Intent(this, AdDescActivity::class.java)
            intent.putExtra("data", viewModel.apiParametersModel.description)
            startActivityForResult(intent, AD_DESC_CODE)
        }
        findViewById<ConstraintLayout>(R.id.nameLayout).setOnClickListener {
            val intent = Intent(this, AdTitleActivity::class.java)
            intent.putExtra("title1", viewModel.apiParametersModel.title)
            // "title2" is always sent, as true only for Places and false for every other category.
            if (viewModel.mainCategoryName == "Places") {
                intent.putExtra("title2", true)
            } else {
                intent.putExtra("title2", false)
            }
            startActivityForResult(intent, AD_NAME_CODE)
        }
    }
}
