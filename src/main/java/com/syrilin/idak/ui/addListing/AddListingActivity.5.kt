package com.syrilin.idak.ui.addListing

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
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
import com.syrilin.idak.common.Helpers
import com.syrilin.idak.customviews.placePicker.AddressData
import com.syrilin.idak.model.Address
import com.syrilin.idak.model.AddressLocation
import com.syrilin.idak.model.CompanyVehicleRentals
import com.syrilin.idak.model.ContactNumber
import com.syrilin.idak.model.LocationCordinate
import com.syrilin.idak.model.Place
import com.syrilin.idak.model.ScheduleModel
import com.syrilin.idak.model.SelectedImage
import com.syrilin.idak.model.SubCategory
import com.syrilin.idak.model.Tag
import com.syrilin.idak.model.VehicleType
import com.canhub.cropper.CropImage
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import org.kodein.di.KodeinAware

class AddListingActivity : AppCompatActivity(), KodeinAware {

    private var addressData: AddressData? = null
    private var categoryAdapter: ListingCategoryAdapter? = null
    private lateinit var selectedImageAdapter: AddImageAdapter
    private lateinit var viewModel: AddListingViewModel

    /**
     * Request codes for the child screens. onActivityResult tests them in a fixed order and the
     * first match wins, so each must be distinct.
     */
    private val AD_DESC_CODE: Int
    private val ACTIVITY_SELECT_IMAGE: Int
    private val ACTIVITY_CAMERA_REQUEST: Int
    private val AD_RENTAL_CODE: Int
    private val AD_CATEGORY_CODE: Int
    private val AD_VEHICLE_TYPE_CODE: Int
    private val AD_ADRESS_CODE: Int
    private val SELECT_LOCATION_CODE: Int
    private val AD_CONTACT_CODE: Int
    private val AD_EMAIL_CODE: Int
    private val AD_ROUTE_CODE: Int
    private val AD_TRANSPORT_TIME_CODE: Int
    private val AD_NAME_CODE: Int
    private val AD_TAGS_CODE: Int

    /**
     * Route stops in order: the first is the start, the last is the end.
     */
    private val stopsList = ArrayList<AddressLocation>()
    private var selectedSubCategoryList = ArrayList<SubCategory>()


    /**
     * Each child screen returns its value under the "data" extra. Only RESULT_OK changes state,
     * and most branches clear their field's validation message first.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            val result = CropImage.getActivityResult(data)
            if (resultCode == Activity.RESULT_OK) {
                clearValidations("Images")

                val resultUri: Uri? = result?.uriContent
                // Every picked, cropped or captured image goes through the same steps. It gets a
                // local URI and no URL, is marked not from a URL and not selected, and is added to
                // both the adapter and the view model's containers so the two lists stay in step.
                val selectedImage = SelectedImage()
                selectedImage.setImageURI(resultUri)
                selectedImage.setImageUrl(null)
                selectedImage.setFromUrl(false)
                selectedImage.setSelected(false)
                selectedImageAdapter.addImage(selectedImage)
                viewModel.getSelectedImageContainers().add(selectedImage)

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                val error: Exception? = result!!.error
            }
        } else if (requestCode == ACTIVITY_CAMERA_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                clearValidations("Images")

                val extras = data?.extras
                // The captured image comes back as a Bitmap under the "data" extra. It is turned
                // into a URI so it is stored like picked images.
                val imageBitmap = if (data != null && extras != null) extras["data"] else null
                val uriFromBitmap = Helpers.getUriFromBitmap(this, imageBitmap as Bitmap)
                val selectedImage = SelectedImage()
                selectedImage.setImageURI(uriFromBitmap)
                selectedImage.setImageUrl(null)
                selectedImage.setFromUrl(false)
                selectedImage.setSelected(false)
                selectedImageAdapter.addImage(selectedImage)
                viewModel.getSelectedImageContainers().add(selectedImage)
            }
        } else if (requestCode == ACTIVITY_SELECT_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                clearValidations("Images")
                // A multiple selection fills clipData, so it is checked before the single data
                // URI.
                if (data?.clipData != null) {
                    // At most 10 images are taken from a multiple selection
                    val count = if (data.clipData!!.itemCount > 10) 10 else data.clipData!!.itemCount
                    for (i in 0 until count) {
                        val imageUri = data.clipData!!.getItemAt(i).uri
                        val selectedImage = SelectedImage()
                        selectedImage.setImageURI(imageUri)
                        selectedImage.setImageUrl(null)
                        selectedImage.setFromUrl(false)
                        selectedImage.setSelected(false)
                        selectedImageAdapter.addImage(selectedImage)
                        viewModel.getSelectedImageContainers().add(selectedImage)
                    }
                } else if (data?.data != null) {
                    val imageUri = data.data

                    val selectedImage = SelectedImage()
                    selectedImage.setImageURI(imageUri)
                    selectedImage.setImageUrl(null)
                    selectedImage.setFromUrl(false)
                    selectedImage.setSelected(false)
                    selectedImageAdapter.addImage(selectedImage)
                    viewModel.getSelectedImageContainers().add(selectedImage)

                }
            }
        } else if (requestCode == AD_RENTAL_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                clearValidations("Rental")
                val listVehiclesRentalModel: List<CompanyVehicleRentals>? =
                    data?.getParcelableArrayListExtra("data")
                viewModel.updateRentals(listVehiclesRentalModel)
                // The rentals divider shows only when at least one rental came back.
                if (listVehiclesRentalModel!!.size > 0) {
                    findViewById<View>(R.id.rentalsViewDivider).changeVisibility(true)
                } else
                    findViewById<View>(R.id.rentalsViewDivider).changeVisibility(false)

            }

        } else if (requestCode == AD_CATEGORY_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                clearValidations("Categories")

                val categoryList = data?.getParcelableArrayListExtra<SubCategory>("data")

                // On a null result the selection stays empty. Otherwise the field is replaced by
                // the returned list itself.
                selectedSubCategoryList.clear()
                if (categoryList != null)
                    selectedSubCategoryList = categoryList

                // Order matters: the view model takes the new categories first, then tags are
                // cleared and reloaded from the categories read back from the parameters model. A
                // missing or empty selection hides the tags area and drops all tags.
                if (categoryList != null && categoryList.isNotEmpty()) {
                    viewModel.updateCategoryList(categoryList)
                    categoryAdapter?.setItem(categoryList)

                    clearTags(viewModel.getApiParametersModel().getCategories()!!)

                    findViewById<FrameLayout>(R.id.tagsFrameLayout).changeVisibility(true)

                    viewModel.getListingTags(viewModel.getApiParametersModel().getCategories()!!)
                } else {
                    findViewById<FrameLayout>(R.id.tagsFrameLayout).changeVisibility(false)
                    clearAllTags()

                }
            }

        } else if (requestCode == AD_VEHICLE_TYPE_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                clearValidations("VehicleType")

                val vehicleType = data?.getParcelableExtra<VehicleType>("data")
                if (vehicleType != null) {
                    viewModel.getApiParametersModel().setVehicleTypeId(vehicleType._id)
                    findViewById<TextView>(R.id.txtVehicleType).text = vehicleType.name
                }
            }

        } else if (requestCode == AD_EMAIL_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                val email = data?.getStringExtra("data")
                // An empty or missing email keeps the previous one.
                if (!email.isNullOrEmpty()) {
                    findViewById<TextView>(R.id.txtEmail).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.txtEmail).text = email
                    viewModel.updateEmail(email)
                }
            }
        } else if (requestCode == AD_ADRESS_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                clearValidations("Address")

                val address = data.getParcelableExtra<Address>("data")
                if (address != null) {
                    findViewById<TextView>(R.id.txtAddress).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.txtAddress).text =
                        address.apartment_number + ", \n " + address.street + ", \n " + address.city + "."
                    viewModel.updateAddress(address)
                }

                // Coordinates arrive in a separate "title1" extra. They are stored as a "Point"
                // list with latitude first and longitude second, and also as separate lat and lng
                // fields.
                addressData = data.getParcelableExtra("title1")
                val location: MutableList<Double> = ArrayList()
                location.add(addressData?.latitude!!)
                location.add(addressData?.longitude!!)

                viewModel.getApiParametersModel().setLocation(LocationCordinate("Point", location))
                viewModel.getApiParametersModel().setLat(addressData?.latitude)
                viewModel.getApiParametersModel().setLang(addressData?.longitude)
                Log.d("location", viewModel.getApiParametersModel().toString())

            }
        } else if (requestCode == SELECT_LOCATION_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                clearValidations("Address")

                val selectedLocation: AddressLocation? = data?.getParcelableExtra("data")
                if (selectedLocation != null) {
                    findViewById<TextView>(R.id.txtCity)!!.text = selectedLocation.name_en
                    viewModel.getApiParametersModel()
                        .setLocationId(selectedLocation.location_id.toString())
                }
            }

        } else if (requestCode == AD_CONTACT_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                clearValidations("Phone")

                val contactList: ArrayList<ContactNumber>? = data.getParcelableArrayListExtra("data")
                // A null list hides the divider and keeps the earlier numbers. An empty list still
                // shows the divider.
                if (contactList != null) {
                    viewModel.getApiParametersModel().setContactNumber(contactList)
                    viewModel.updateContactPersons(contactList)
                    findViewById<View>(R.id.phoneViewDivider).changeVisibility(true)
                } else
                    findViewById<View>(R.id.phoneViewDivider).changeVisibility(false)

            }
        } else if (requestCode == AD_ROUTE_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                clearValidations("Route")
                val stopList: List<AddressLocation>? = data?.getParcelableArrayListExtra("data")
                if (stopList != null) {
                    // The stops are replaced, not appended, and the chip group is rebuilt from
                    // scratch.
                    stopsList.clear()
                    stopsList.addAll(stopList)

                    findViewById<ChipGroup>(R.id.routeChipGroup).removeAllViews()
                    for (location in stopList) {
                        val chip = Chip(this)
                        // 10dp is converted to pixels for the current density; for example, 10dp
                        // at density 3.0 is 30px.
                        val paddingDp = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            10f, resources.displayMetrics
                        ).toInt()

                        chip.setPadding(paddingDp, 0, paddingDp, 0)
                        chip.text = location.name_en
                        chip.chipIcon = ContextCompat.getDrawable(this, R.drawable.ic_stops)

                        // Every stop except the last one gets a forward arrow
                        if (stopList.last().postcode != location.postcode) {
                            // The close icon slot is reused to show the arrow between stops.
                            chip.isCloseIconVisible = true
                            chip.closeIcon =
                                ContextCompat.getDrawable(this, R.drawable.ic_arrow_forward)
                        }
                        findViewById<ChipGroup>(R.id.routeChipGroup).addView(chip)
                    }

                    findViewById<ConstraintLayout>(R.id.routeDetLayout).changeVisibility(true)
                    // With a single stop, start and end show the same name.
                    findViewById<TextView>(R.id.txtStartRoute).text = stopsList[0].name_en
                    findViewById<TextView>(R.id.txtEndRoute).text = stopsList[stopsList.size - 1].name_en

                    // If times were chosen before the route, the first schedule entry is
                    // re-pointed at the new route's ends, so the two screens can be filled in
                    // either order.
                    if (viewModel.getApiParametersModel().getSchedule().size > 0) {
                        viewModel.getApiParametersModel()
                            .getSchedule()[0]!!.setStartLocation(stopsList[0].location_id.toString())
                        viewModel.getApiParametersModel()
                            .getSchedule()[0]!!.setEndLocation(stopsList[stopsList.size - 1].location_id.toString())
                    }

                    viewModel.updateStopslist(stopsList)
                }
            }
        } else if (requestCode == AD_TRANSPORT_TIME_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                clearValidations("Times")

                val scheduleModelString = data.getStringExtra("data")
                // A TypeToken is needed because the generic List type is erased at runtime, and
                // Gson needs it to build ScheduleModel items.
                val listType: Type = object : TypeToken<List<ScheduleModel?>?>() {}.type
                val scheduleModelList = Gson().fromJson<List<ScheduleModel>>(scheduleModelString, listType)

                // Entry 0 is the outbound leg (first stop to last) and entry 1 the return leg
                // (last stop to first). For a route [A, B, C], entry 0 becomes A to C and entry 1
                // becomes C to A. Entries past index 1 keep their own locations.
                if (scheduleModelList.isNotEmpty()) {
                    if (viewModel.getApiParametersModel().getRoute().isNotEmpty()) {
                        scheduleModelList[0].setStartLocation(viewModel.getApiParametersModel().getRoute()[0])
                        scheduleModelList[0].setEndLocation(
                            viewModel.getApiParametersModel()
                                .getRoute()[viewModel.getApiParametersModel().getRoute().size - 1]
                        )
                        if (scheduleModelList.size > 1) {
                            scheduleModelList[1].setStartLocation(viewModel.getApiParametersModel()
                                .getRoute()[viewModel.getApiParametersModel().getRoute().size - 1])
                            scheduleModelList[1].setEndLocation(viewModel.getApiParametersModel().getRoute()[0])
                        }
                    }
                }
                // This runs even for an empty list, so an empty result replaces any earlier
                // schedule.
                viewModel.updateSchedulelist(scheduleModelList)
            }

        } else if (requestCode == AD_DESC_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                clearValidations("Description")

                val description = data?.getStringExtra("data")
                // A null description is ignored; an empty string is still stored.
                if (description != null) {
                    viewModel.setDescription(description)
                }
            }
        } else if (requestCode == AD_NAME_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                clearValidations("Name")

                // The name screen returns either a Place or a plain string under the same "data"
                // key. A Place wins; a blank string leaves the current name unchanged.
                val place = data?.getParcelableExtra<Place?>("data")
                if (place != null) {
                    viewModel.setSelectedPlace(place)
                    findViewById<TextView>(R.id.txtName).text = place.name
                } else {
                    val name = data?.getStringExtra("data")
                    if (!name.isNullOrBlank()) {
                        viewModel.setTitle(name)
                        findViewById<TextView>(R.id.txtName).text = name
                    }
                }
            }

        } else if (requestCode == AD_TAGS_CODE) {
            if (resultCode == Activity.RESULT_OK) {

                val tagList = data?.getParcelableArrayListExtra<Tag>("data")
                if (tagList != null) {
                    // Unlike the other fields, this validation clears only when a tag list
                    // actually comes back.
                    clearValidations("tags")

                    viewModel.setSelectedTags(tagList)
                    // For example, 3 tags show as "3 - #tags".
                    findViewById<TextView>(R.id.txtTagCount).text = "${tagList.size} - #tags"
                }
            }
        }
    }
}
