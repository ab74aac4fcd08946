package com.syrilin.idak.ui.addListing

import android.content.Intent
import android.provider.MediaStore
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.syrilin.idak.R
import com.syrilin.idak.adapters.AddImageAdapter
import com.syrilin.idak.common.Helpers
import com.syrilin.idak.customviews.placePicker.AddressData
import com.syrilin.idak.model.Address
import com.syrilin.idak.model.ListingTag
import com.syrilin.idak.model.Photo
import com.syrilin.idak.model.PlaceDetail
import com.syrilin.idak.model.SelectedImage
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein

class AddListingActivity : AppCompatActivity(), KodeinAware {

    override val kodein: Kodein by closestKodein()
    private lateinit var viewModel: AddListingViewModel

    private lateinit var selectedImageAdapter: AddImageAdapter

    private var addressData: AddressData? = null

    private val ACTIVITY_SELECT_IMAGE = 0
    private val ACTIVITY_CAMERA_REQUEST = 0

    private var listingStatus: String? = null

    private var selectedPlaceDetail: PlaceDetail? = null

    // Dims the fields that can't be changed unless the listing is still waiting for payment.
    private fun setDisableForEdit(){
        // A null status also fails this check, because Kotlin's equals on a nullable String
        // returns false for null, so a listing with no status is dimmed as well.
        if(!listingStatus.equals("PendingPayment")) {
            findViewById<FrameLayout>(R.id.tagsFrameLayout).alpha = 0.5f
            findViewById<ConstraintLayout>(R.id.nameLayout).alpha = 0.5f
            findViewById<ConstraintLayout>(R.id.categoriesLayout).alpha = 0.5f
        }
    }

    private fun clearAllTags(){
        val tagsList: ArrayList<ListingTag> = arrayListOf()
        viewModel.setSelectedTags(tagsList)
        findViewById<TextView>(R.id.txtTagCount).text = ""
    }

    // Keeps only the selected tags that belong to one of the given sub categories.
    private fun clearTags(subCategoryList: ArrayList<String>){
        val tagsList: ArrayList<ListingTag> = arrayListOf()
        for (tag in viewModel.selectedTagListingTag) {
            // A tag is added once for every matching entry, so subCategoryList should hold no
            // duplicates or the tag is kept twice.
            for (subCategory in subCategoryList) {
                if (tag.subCategory == subCategory) {
                    tagsList.add(tag)
                }
            }
        }
        // The matches are gathered in a separate list first because clearing or adding to
        // selectedTagListingTag while looping over it would throw ConcurrentModificationException.
        viewModel.selectedTagListingTag.clear()
        viewModel.selectedTagListingTag.addAll(tagsList)
        viewModel.setSelectedTags(viewModel.selectedTagListingTag)
        if(viewModel.selectedTagListingTag.isNotEmpty()){
            // For example, three kept tags show "3 - #tags".
            findViewById<TextView>(R.id.txtTagCount).text = "${viewModel.selectedTagListingTag.size.toString()} - #tags"
        } else {
            findViewById<TextView>(R.id.txtTagCount).text = ""
        }
    }

    private fun openSelectImageDialog() {

        System.currentTimeMillis()

        Helpers.showGalleryCameraDialog(this) { camera ->
            if (camera) {
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                startActivityForResult(intent, ACTIVITY_CAMERA_REQUEST)
            } else {
                val intent = Intent()
                intent.type = "image/*"
                intent.action = Intent.ACTION_GET_CONTENT
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), ACTIVITY_SELECT_IMAGE)
            }

        }
    }

    fun populateGoogleData(placeDetail: PlaceDetail){

        // Earlier images are dropped even when the place has no photos, which leaves the list
        // empty.
        viewModel.selectedImageContainers.clear()
        selectedImageAdapter.clearAllImage()

        if (placeDetail.photos != null)
        {
            clearValidations("Images")
            val photo: List<Photo>? = placeDetail.photos
            run {
                // Takes at most the first 10 photos of the place.
                photo?.forEachIndexed { index, p ->
                    if (index < 10) {
                    if (p.photo_reference!= null) {
                        val photoUrl = Helpers.getPlacePhotoUrl(p.photo_reference!!)
                        val image = SelectedImage()
                        image.isFromUrl = true
                        image.imageUrl = photoUrl
                        image.isSelected = false
                        viewModel.selectedImageContainers.add(image)
                        selectedImageAdapter.addImage(image)
                        selectedImageAdapter.notifyDataSetChanged()

                    }
                    }
                }
            }
        }

        // imageUrls is rebuilt from the containers, skipping those with a null or empty URL.
        var imageUrlAdded = arrayListOf<String>()
        viewModel.selectedImageContainers.forEach { selectedImageContainers ->
            if (!selectedImageContainers.imageUrl.isNullOrEmpty()) {
                imageUrlAdded.add(selectedImageContainers.imageUrl!!)
            }
        }
        viewModel.apiParametersModel.imageUrls = imageUrlAdded

        findViewById<TextView>(R.id.txtAddress).text = placeDetail.formatted_address

        var address =  Address()
        // When selectedPlaceDetail or its components are null, the address keeps the default
        // fields from Address().
        if (selectedPlaceDetail?.address_components != null)
        {
            val addressComponent = selectedPlaceDetail!!.address_components
            run {
                // A later component of the same type overwrites an earlier one.
                addressComponent?.forEach { p ->
                    if (p.types?.contains("street_number") == true) {
                        address.apartment_number = p.long_name
                    }
                    if (p.types?.contains("route") == true) {
                        address.street = p.long_name
                    }
                    if (p.types?.contains("sublocality") == true) {
                        address.city = p.long_name
                    }
                }
            }
        }
        address.cityId = viewModel.cityId
        // A cityId of 0 blanks the city name, even when a sublocality was found.
        if (address.cityId == 0){
            address.city = ""
        }
        viewModel.apiParametersModel.website = selectedPlaceDetail?.website
        viewModel.apiParametersModel.address = address
        clearValidations("Address")
        viewModel.updateAddress(address)
        findViewById<TextView>(R.id.txtAddress).visibility = View.VISIBLE
        findViewById<TextView>(R.id.txtAddress).text = address.apartment_number+", \n "+address.street+", \n "+address.city+"."
        // addressData is only replaced when both coordinates exist; otherwise it keeps its
        // previous value.
        if (viewModel.selectedPlace.value?.geometry?.location?.lat != null && viewModel.selectedPlace.value?.geometry?.location?.lng != null) {
            addressData = AddressData(viewModel.selectedPlace.value?.geometry?.location?.lat!!, viewModel.selectedPlace.value?.geometry?.location?.lng!!)
        }
        // lat and lang are set even when they are null.
        viewModel.apiParametersModel.lat = viewModel.selectedPlace.value?.geometry?.location?.lat

        viewModel.apiParametersModel.lang = viewModel.selectedPlace.value?.geometry?.location?.lng
    }
}
