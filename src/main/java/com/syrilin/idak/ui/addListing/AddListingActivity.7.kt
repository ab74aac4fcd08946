package com.syrilin.idak.ui.addListing

import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.syrilin.idak.R
import com.syrilin.idak.adapters.AddImageAdapter
import com.syrilin.idak.adapters.ListingCategoryAdapter
import com.syrilin.idak.changeVisibility
import com.syrilin.idak.customviews.placePicker.AddressData
import com.syrilin.idak.model.AddressLocation
import com.syrilin.idak.model.ScheduleModel
import com.syrilin.idak.model.SelectedImage
import com.syrilin.idak.model.SingleListingResultModel
import com.syrilin.idak.model.SubCategory
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein

class AddListingActivity : AppCompatActivity(), KodeinAware
{

    override val kodein by closestKodein()

    private lateinit var viewModel: AddListingViewModel

    private var addressData: AddressData? = null

    private var isEditFlag = false


    private lateinit var selectedImageAdapter: AddImageAdapter


    private var categoryAdapter: ListingCategoryAdapter? =null

    private var listingStatus:String?=null
    private val stopsList = arrayListOf<AddressLocation>()
    private var selectedSubCategoryList = ArrayList<SubCategory>()
    private var isListingLocationVisibility= false

    /**
     * Fills the listing form from a loaded listing: title, images, description, rentals,
     * categories, tags, location, contacts, address, route and schedule.
     */
    private fun populateUpdateData(listingResultModel: SingleListingResultModel)
    {
        if(listingResultModel.listDetails!=null)
        {
            // When editing, the listing must carry a status, or this throws.
            if (isEditFlag) listingStatus = listingResultModel.listDetails!!.status!!

            findViewById<TextView>(R.id.txtName).text = listingResultModel.listDetails!!.title
           listingResultModel.listDetails!!.title?.let { viewModel.title = it }
            selectedImageAdapter.clearAllImage()
            listingResultModel.listDetails!!.imageUrls?.forEach { images->
                val image = SelectedImage()
                image.imageURI  = null
                image.imageUrl = images
                image.isFromUrl = true
                image.isSelected = true

                selectedImageAdapter.addImage(image)
                viewModel.selectedImageContainers.add(image)

            }

           listingResultModel.listDetails!!.description?.let { viewModel.description = it }
            listingResultModel.listDetails!!.rental?.let {viewModel.updateRentals(it)}
            listingResultModel.listDetails!!.category?.let {
                viewModel.updateCategoryList(it)
                categoryAdapter?.setItem(it)
                // This empties the previous list object before the field is pointed at the new
                // one.
                selectedSubCategoryList.clear()
                // The field now refers to the listing's own category list, not a copy, so later
                // changes through it also change the list given to the adapter and view model. The
                // cast throws if that list is not an ArrayList.
                selectedSubCategoryList = it as (ArrayList<SubCategory>)
                if(it.size>0) {
                    changeVisibility(findViewById<FrameLayout>(R.id.tagsFrameLayout), true)
                    if (listingResultModel.listDetails?.tags?.isNotEmpty() == true) {
                        viewModel.selectedTags = listingResultModel.listDetails!!.tags!!
                        // With three tags this reads "3 - #tags".
                        findViewById<TextView>(R.id.txtTagCount).text = "${listingResultModel.listDetails?.tags?.size.toString()} - #${"tags"}"
                    }
                }
            }

            listingResultModel.listDetails!!.location?.let {
                // Coordinate index 0 is stored as latitude and index 1 as longitude. A location
                // without coordinates throws here.
                addressData =  AddressData(it.coordinates!![0], it.coordinates!![1])
                viewModel.apiParametersModel.lat  = it.coordinates?.get(0)
                viewModel.apiParametersModel.lang = it.coordinates?.get(1)
            } ?: run {
                // A missing location leaves any earlier addressData untouched.
                isListingLocationVisibility = false
            }

            // The email field is shown even for an empty list. Only the first email is used.
            listingResultModel.listDetails!!.contactEmail?.let {
                findViewById<TextView>(R.id.txtEmail).visibility = View.VISIBLE
                if(it.isNotEmpty()){
                    findViewById<TextView>(R.id.txtEmail).text = it[0]
                    viewModel.updateEmail(it[0])
                }
            }

            listingResultModel.listDetails!!.vehicleType?.let {
                viewModel.apiParametersModel.vehicleTypeId = it
            }
            // The match is exact and case-sensitive. Any other category hides the city row.
            if (viewModel.mainCategoryName =="Rides"){
                changeVisibility(findViewById<FrameLayout>(R.id.routeCardView), true)

                if(listingResultModel.listDetails!!.city !=null)
                {
                    changeVisibility(findViewById<ConstraintLayout>(R.id.listingCity), true)
                    findViewById<TextView>(R.id.txtCity).text = listingResultModel.listDetails?.city?.name_en
                    viewModel.apiParametersModel.locationId = listingResultModel.listDetails?.city?.location_id.toString()
                }else {
                    changeVisibility(findViewById<ConstraintLayout>(R.id.listingCity), false)
                }

            }else {
                changeVisibility(findViewById<ConstraintLayout>(R.id.listingCity), false)
            }

            if(listingResultModel.listDetails!!.address !=null ){
                // A listing that has an address must also have a city, or this throws.
                listingResultModel.listDetails!!.address!!.cityId = listingResultModel.listDetails!!.city!!.location_id
               listingResultModel.listDetails!!.address?.let {
                   findViewById<TextView>(R.id.txtAddress).visibility = View.VISIBLE
                   findViewById<TextView>(R.id.txtAddress).text = "${it.apartment_number}, \n ${it.street}, \n ${it.city}."
                   viewModel.updateAddress(it)
               }
            }else{
                changeVisibility(findViewById<ConstraintLayout>(R.id.addressLayout), false)
            }

            listingResultModel.listDetails!!.contactNumber?.let {
                viewModel.apiParametersModel.contactNumber = it
                viewModel.updateContactPersons(it)
            }

            listingResultModel.listDetails!!.route?.takeIf { it.isNotEmpty() }?.let {
                val addressLocationList= it

                stopsList.clear()
                stopsList.addAll(addressLocationList)

                findViewById<ChipGroup>(R.id.routeChipGroup).removeAllViews()
                for (index in addressLocationList) {
                    val chip = Chip(this)
                    // 10dp is converted to pixels for the current density, for example 20px at
                    // density 2.0.
                    val paddingDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        10F, resources.displayMetrics
                    ).toInt()
                    chip.setPadding(paddingDp, 0, paddingDp, 0)
                    chip.text = index.name_en
                    chip.chipIcon = ContextCompat.getDrawable(this, R.drawable.ic_stops)
                // The forward arrow is hidden by postcode, not by position. For stops A(100),
                // B(200), C(100), only B gets an arrow.
                if (addressLocationList.last().postcode != index.postcode) {
                    chip.isCloseIconVisible = true
                    chip.closeIcon = ContextCompat.getDrawable(this, R.drawable.ic_arrow_forward)
                }
                    findViewById<ChipGroup>(R.id.routeChipGroup).addView(chip)
                }
                // The list is never empty here, because the route passed the takeIf check.
                stopsList.apply {
                    if (isNotEmpty()) {
                        changeVisibility(findViewById<ConstraintLayout>(R.id.routeDetLayout), true)
                        findViewById<TextView>(R.id.txtStartRoute).text = get(0).name_en
                        findViewById<TextView>(R.id.txtEndRoute).text = get(size - 1).name_en
                    }
                }

                // Set each schedule's start and end to the first and last stop
                if(viewModel.apiParametersModel.schedule.isNotEmpty()){
                    // This rewrites every schedule already held, not only the first two. Each
                    // entry must be a ScheduleModel, or the cast throws.
                    for (index in 0 until viewModel.apiParametersModel.schedule.size){
                        (viewModel.apiParametersModel.schedule[index] as ScheduleModel).startLocation = stopsList.get(0).location_id.toString()
                        (viewModel.apiParametersModel.schedule[index] as ScheduleModel).endLocation =stopsList.get(stopsList.size-1).location_id.toString()
                    }

                }
                viewModel.updateStopslist(stopsList)
            }

            // This runs after the route block, so the converted list passed to updateSchedulelist
            // does not carry the start and end set above. Its locations come from
            // apiParametersModel.route instead.
            listingResultModel.listDetails!!.schedule?.let {
                val schedule =listingResultModel.listDetails!!.schedule!!

                val scheduleModel: ArrayList<ScheduleModel> = arrayListOf()
                for (index in schedule){
                    scheduleModel.add(index.convertToScheduleModel())
                }
                if(viewModel.apiParametersModel.route.isNotEmpty()) {
                    scheduleModel[0].startLocation = viewModel.apiParametersModel.route[0]
                    scheduleModel[0].endLocation = viewModel.apiParametersModel.route[viewModel.apiParametersModel.route.size - 1]
                    // Only the first two entries get route endpoints. Later entries keep their
                    // converted locations.
                    if (scheduleModel.size>1){
                        scheduleModel[1].startLocation = viewModel.apiParametersModel.route[0]
                        scheduleModel[1].endLocation = viewModel.apiParametersModel.route[viewModel.apiParametersModel.route.size - 1]
                    }
                }
                viewModel.updateSchedulelist(scheduleModel)
            }

        }
    }

}
