package com.syrilin.idak.ui.addListing

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Parcelable
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.syrilin.idak.R
import com.syrilin.idak.changeVisibility
import com.syrilin.idak.common.ExceptionHandler
import com.syrilin.idak.customviews.snackymaster.Snacky
import com.syrilin.idak.model.ContactNumber
import com.syrilin.idak.model.Listing
import com.syrilin.idak.model.ListingTagsByCategory
import com.syrilin.idak.model.PlaceDetail
import com.syrilin.idak.model.Rental
import com.syrilin.idak.model.ScheduleModel
import com.syrilin.idak.model.SingleListingResultModel
import com.syrilin.idak.model.SubCategory
import com.syrilin.idak.ui.monetization.checkout.CheckOutCartActivity
import org.kodein.di.KodeinAware

// This file is part 4 of 8 of the AddListingActivity class. It holds the code that wires the
// view model's live data and validation flags to the screen, plus the menu and permission
// callbacks. Members used here that are declared in other parts:
//   private val PERMISSION_REQUEST_CODE: Int
//   private lateinit var rentalAdapter: RentalAdapter
//   private lateinit var contactPersonDisplayAdapter: ContactPersonDisplayAdapter
//   fun populateGoogleData(placeDetail: PlaceDetail)
//   private fun populateUpdateData(listingResultModel: SingleListingResultModel)
//   private fun showProgress()
//   private fun hideProgress()
//   override fun onBackPressed()
//   private val auth: FirebaseAuth
class AddListingActivity : AppCompatActivity(), KodeinAware {

    /**
     * Set true while a create or load is running. It is cleared again by the progress, result and
     * error observers.
     */
    private var isProgress: Boolean = false
    /**
     * Chooses between the update path and the create path in the success and error handlers.
     */
    private var isEditFlag: Boolean = false
    /**
     * Holds the place detail that was last shown, and is compared against new values to skip
     * repeats.
     */
    private var selectedPlaceDetail: PlaceDetail? = null
    private lateinit var viewModel: AddListingViewModel

    /**
     * Checked against the application context, and only for the camera permission.
     */
    private fun checkPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            applicationContext, Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED
    }

    private fun requestPermission() {
        // The result comes back to onRequestPermissionsResult under PERMISSION_REQUEST_CODE.
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), PERMISSION_REQUEST_CODE)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * The toolbar up arrow goes through onBackPressed so it follows the same exit path as the back
     * key. The superclass result is still returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Every observer is bound to this activity's lifecycle, so callbacks arrive only while it is
     * started and are removed when it is destroyed.
     */
    private fun setUpObservable() {
        viewModel.selectedPlaceDetail.observe(this, object : Observer<PlaceDetail> {
            override fun onChanged(placeDetail: PlaceDetail?) {
                // Only a place detail that differs from the one already shown reruns
                // populateGoogleData. LiveData hands its last value to an observer again when it
                // re-registers, so a repeat of the same value is skipped here.
                if (selectedPlaceDetail != placeDetail) {
                    selectedPlaceDetail = placeDetail!!
                    populateGoogleData(placeDetail)
                }
                // Progress is cleared even when the place detail was a repeat and nothing was
                // repopulated.
                isProgress = false
            }
        })
        viewModel.singleListingDetailsObservable.observe(this, object : Observer<SingleListingResultModel?> {
            override fun onChanged(listingResultModel: SingleListingResultModel?) {
                // A null result populates nothing but still ends the progress state.
                listingResultModel?.let { populateUpdateData(it) }
                isProgress = false
            }
        })
        viewModel.propertyRentalList.observe(this, object : Observer<List<Rental>> {
            override fun onChanged(rentalList: List<Rental>) {
                rentalAdapter.updateRentalList(rentalList)
                // The divider is shown only while at least one rental is listed.
                if (rentalList.size > 0) changeVisibility(findViewById(R.id.rentalsViewDivider), true)
                else changeVisibility(findViewById(R.id.rentalsViewDivider), false)
            }
        })
        viewModel.listingTagsByCategoryObservable.observe(this, object : Observer<List<ListingTagsByCategory>> {
            override fun onChanged(selectedTags: List<ListingTagsByCategory>) {
                // An empty delivery clears the view model's existing list in place. Any other
                // delivery replaces availableTagsByCategory with the delivered list object itself,
                // so later changes to one are seen through the other.
                if (selectedTags.size == 0) viewModel.availableTagsByCategory.clear()
                else viewModel.availableTagsByCategory = (selectedTags as ArrayList<ListingTagsByCategory>)
            }
        })
        viewModel.categoriesObservable.observe(this, object : Observer<List<SubCategory>> {
            override fun onChanged(topPropertyCategories: List<SubCategory>) {
                // The category list itself is not used here; its arrival only ends the progress
                // state.
                isProgress = false
            }
        })
        viewModel.contactPersonList.observe(this, object : Observer<List<ContactNumber>> {
            override fun onChanged(contactPersonList: List<ContactNumber>) {
                contactPersonDisplayAdapter.updateContactPersonList(contactPersonList)
                // The divider is shown only while at least one contact person is listed.
                if (contactPersonList.size > 0) changeVisibility(findViewById(R.id.phoneViewDivider), true)
                else changeVisibility(findViewById(R.id.phoneViewDivider), false)
            }
        })
        viewModel.scheduleList.observe(this, object : Observer<List<ScheduleModel>?> {
            override fun onChanged(scheduleList: List<ScheduleModel>?) {
                // A null schedule leaves both layouts as they were. An empty one hides both. One
                // entry shows the morning row only. Two or more show morning from [0] and evening
                // from [1], and any further entries are ignored.
                scheduleList?.let {
                    if (it.isNotEmpty()) {
                        findViewById<ConstraintLayout>(R.id.travelingTimesMorningLayout).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.txtMorningStart).text = it[0].startTime
                        findViewById<TextView>(R.id.txtMorningEnd).text = it[0].endTime
                        if (it.size > 1) {
                            findViewById<ConstraintLayout>(R.id.travelingTimesEveningLayout).visibility =
                                View.VISIBLE
                            findViewById<TextView>(R.id.txtEveningStart).text = it[1].startTime
                            findViewById<TextView>(R.id.txtEveningEnd).text = it[1].endTime
                        } else findViewById<ConstraintLayout>(R.id.travelingTimesEveningLayout).visibility =
                            View.GONE
                    } else {
                        findViewById<ConstraintLayout>(R.id.travelingTimesMorningLayout).visibility = View.GONE
                        findViewById<ConstraintLayout>(R.id.travelingTimesEveningLayout).visibility = View.GONE
                    }
                }
            }
        })
        // Create and load progress drive the same spinner and isProgress, so the last one to fire
        // wins. For example, load reporting false after create reported true hides the spinner.
        viewModel.createAdProgress.observe(this, object : Observer<Boolean> {
            override fun onChanged(inProgress: Boolean) {
                if (inProgress) showProgress()
                else hideProgress()
                isProgress = inProgress
            }
        })
        viewModel.loadAdProgress.observe(this, object : Observer<Boolean> {
            override fun onChanged(aBoolean: Boolean) {
                if (aBoolean) showProgress()
                else hideProgress()
                isProgress = aBoolean
            }
        })
        viewModel.adDescription.observe(this, object : Observer<String?> {
            override fun onChanged(adDescription: String?) {
                // A null description empties the text view.
                findViewById<TextView>(R.id.txtDescription).text = adDescription
            }
        })
        // In edit mode the caller gets RESULT_OK with an empty intent. A new listing goes on to
        // checkout under the "data" extra instead. The screen finishes on both paths. The cast to
        // Parcelable? lets a null listing pass through as a null extra.
        viewModel.createAdSuccess.observe(this, object : Observer<Listing?> {
            override fun onChanged(listing: Listing?) {
                if (isEditFlag) {
                    val intent = Intent()
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                } else {
                    val intent = Intent(this@AddListingActivity, CheckOutCartActivity::class.java)
                    intent.putExtra("data", listing as Parcelable?)
                    startActivity(intent)
                    finish()
                }
                isProgress = false
            }
        })
        viewModel.errorMessage.observe(this, object : Observer<Exception?> {
            override fun onChanged(exception: Exception?) {
                exception?.let {
                    // Only the logged text depends on the mode. The user sees a fixed sentence,
                    // never the exception message. When nobody is signed in, the nullable uid's
                    // toString() logs the literal "null".
                    val errorMessage = if (isEditFlag) {
                        ExceptionHandler.FirebaseIssueLog(
                            auth.currentUser?.uid.toString(),
                            "Updating Ad - " + it.message,
                            viewModel.apiParametersModel
                        )
                        "Error Occurred when updating the ad. Please try again."
                    } else {
                        ExceptionHandler.FirebaseIssueLog(
                            auth.currentUser?.uid.toString(),
                            "Posting Ad - " + it.message,
                            viewModel.apiParametersModel
                        )
                        "Error Occurred when creating the ad. Please try again."
                    }
                    Snacky.builder().setActivity(this@AddListingActivity).setText(errorMessage).setDuration(0).error().show()
                }
                isProgress = false
            }
        })

        // Each validation observer only turns its red dot and label colour on, and only for a
        // non-empty message. A null or empty message leaves the current mark in place; nothing
        // here clears it.
        viewModel.titletValidation.observe(this, object : Observer<String?> {
            override fun onChanged(textMessage: String?) {
                if (textMessage != null && !textMessage.isEmpty()) {
                    changeVisibility(findViewById(R.id.imgNameRedDot), true)
                    findViewById<TextView>(R.id.txtViewName).setTextColor(ContextCompat.getColor(this@AddListingActivity, R.color.whiteAsh))
                }
            }
        })
        viewModel.tagsValidation.observe(this, object : Observer<String?> {
            override fun onChanged(textMessage: String?) {
                if (textMessage != null && !textMessage.isEmpty()) {
                    changeVisibility(findViewById(R.id.imgTagsRedDot), true)
                    findViewById<TextView>(R.id.txtViewTags).setTextColor(ContextCompat.getColor(this@AddListingActivity, R.color.whiteAsh))
                }
            }
        })
        viewModel.routeValidation.observe(this, object : Observer<String?> {
            override fun onChanged(textMessage: String?) {
                // Route errors are marked by the route observer registered further below.
            }
        })
        viewModel.addressValidation.observe(this, object : Observer<String?> {
            override fun onChanged(textMessage: String?) {
                if (textMessage != null && !textMessage.isEmpty()) {
                    changeVisibility(findViewById(R.id.imgAddressRedDot), true)
                    findViewById<TextView>(R.id.txtViewAddress).setTextColor(ContextCompat.getColor(this@AddListingActivity, R.color.whiteAsh))
                }
            }
        })
        viewModel.contactValidation.observe(this, object : Observer<String?> {
            override fun onChanged(textMessage: String?) {
                if (textMessage != null && !textMessage.isEmpty()) {
                    changeVisibility(findViewById(R.id.imgPhoneRedDot), true)
                    findViewById<TextView>(R.id.txtViewPhone).setTextColor(ContextCompat.getColor(this@AddListingActivity, R.color.whiteAsh))
                }
            }
        })
        viewModel.descValidation.observe(this, object : Observer<String?> {
            override fun onChanged(textMessage: String?) {
                if (textMessage != null && !textMessage.isEmpty()) {
                    changeVisibility(findViewById(R.id.imgDescriptionRedDot), true)
                    findViewById<TextView>(R.id.txtViewDescription).setTextColor(ContextCompat.getColor(this@AddListingActivity, R.color.whiteAsh))
                }
            }
        })
        viewModel.imagesValidation.observe(this, object : Observer<String?> {
            override fun onChanged(textMessage: String?) {
                if (textMessage != null && !textMessage.isEmpty()) {
                    changeVisibility(findViewById(R.id.imgImagesRedDot), true)
                    findViewById<TextView>(R.id.txtViewImage).setTextColor(ContextCompat.getColor(this@AddListingActivity, R.color.whiteAsh))
                }
            }
        })
        viewModel.propertyCategoryValidation.observe(this, object : Observer<String?> {
            override fun onChanged(textMessage: String?) {
                if (textMessage != null && !textMessage.isEmpty()) {
                    changeVisibility(findViewById(R.id.imgCategoriesRedDot), true)
                    findViewById<TextView>(R.id.txtViewCategory).setTextColor(ContextCompat.getColor(this@AddListingActivity, R.color.whiteAsh))
                }
            }
        })
        // A property ID error has no field marker of its own and is shown as a snackbar instead.
        viewModel.propertyIDValidation.observe(this, object : Observer<String?> {
            override fun onChanged(textMessage: String?) {
                if (textMessage != null && !textMessage.isEmpty()) {
                    textMessage?.let {
                        Snacky.builder().setText(it).error().show()
                    }
                }
            }
        })
        viewModel.rentalValidation.observe(this, object : Observer<String?> {
            override fun onChanged(textMessage: String?) {
                if (textMessage != null && !textMessage.isEmpty()) {
                    changeVisibility(findViewById(R.id.imgRentalRedDot), true)
                    findViewById<TextView>(R.id.txtViewRental).setTextColor(ContextCompat.getColor(this@AddListingActivity, R.color.whiteAsh))
                }
            }
        })
        // Listing location shares the address marker with addressValidation, so an error from
        // either source turns on the same dot and label.
        viewModel.listingLocationValidation.observe(this, object : Observer<String?> {
            override fun onChanged(textMessage: String?) {
                if (textMessage != null && !textMessage.isEmpty()) {
                    changeVisibility(findViewById(R.id.imgAddressRedDot), true)
                    findViewById<TextView>(R.id.txtViewAddress).setTextColor(ContextCompat.getColor(this@AddListingActivity, R.color.whiteAsh))
                }
            }
        })
        viewModel.vehicleTypeValidation.observe(this, object : Observer<String?> {
            override fun onChanged(textMessage: String?) {
                if (textMessage != null && !textMessage.isEmpty()) {
                    changeVisibility(findViewById(R.id.imgVehicleTypeRedDot), true)
                    findViewById<TextView>(R.id.txtViewVehicleType).setTextColor(ContextCompat.getColor(this@AddListingActivity, R.color.whiteAsh))
                }
            }
        })
        // A city error marks the city dot and label.
        viewModel.locationIdValidation.observe(this, object : Observer<String?> {
            override fun onChanged(textMessage: String?) {
                if (textMessage != null && !textMessage.isEmpty()) {
                    changeVisibility(findViewById(R.id.imgCityRedDot), true)
                    findViewById<TextView>(R.id.txtViewCity).setTextColor(ContextCompat.getColor(this@AddListingActivity, R.color.whiteAsh))
                }
            }
        })
        viewModel.locationIdValidation.observe(this, object : Observer<String?> {
            override fun onChanged(textMessage: String?) {
                if (textMessage != null && !textMessage.isEmpty()) {
                    changeVisibility(findViewById(R.id.imgCityRedDot), true)
                    findViewById<TextView>(R.id.txtViewCity).setTextColor(ContextCompat.getColor(this@AddListingActivity, R.color.whiteAsh))
                }
            }
        })
        // This observer is where route errors get marked.
        viewModel.routeValidation.observe(this, object : Observer<String?> {
            override fun onChanged(textMessage: String?) {
                if (textMessage != null && !textMessage.isEmpty()) {
                    changeVisibility(findViewById(R.id.imgRouteRedDot), true)
                    findViewById<TextView>(R.id.txtViewRoute).setTextColor(ContextCompat.getColor(this@AddListingActivity, R.color.whiteAsh))
                }
            }
        })
        viewModel.timeScheduleValidation.observe(this, object : Observer<String?> {
            override fun onChanged(textMessage: String?) {
                if (textMessage != null && !textMessage.isEmpty()) {
                    changeVisibility(findViewById(R.id.imgTimesRedDot), true)

                    findViewById<TextView>(R.id.txtViewTimes).setTextColor(ContextCompat.getColor(this@AddListingActivity, R.color.whiteAsh))
                }
            }
        })

    }


}
