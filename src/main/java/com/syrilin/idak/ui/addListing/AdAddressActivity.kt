/*
 * Edits a listing address: the apartment number and street are typed, the city is picked from a
 * list, and a map point is chosen through the place picker. The Address and AddressData passed in
 * under "data" and "title1" fill the screen first. Typing and picker results arriving in
 * onActivityResult then write straight into those two objects. The done menu item runs
 * validateFields, which marks every empty field with a red dot, and only when all checks pass are
 * both objects sent back with RESULT_OK under the keys they came in with. clearValidations hides a
 * field's marks again as soon as that field changes.
 */
package com.syrilin.idak.ui.addListing

import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.syrilin.idak.IdakApplzication
import com.syrilin.idak.R
import com.syrilin.idak.changeVisibility
import com.syrilin.idak.common.Helpers
import com.syrilin.idak.customviews.placePicker.AddressData
import com.syrilin.idak.customviews.placePicker.MapType
import com.syrilin.idak.customviews.placePicker.PlacePicker
import com.syrilin.idak.model.Address
import com.syrilin.idak.model.AddressLocation
import com.syrilin.idak.ui.common.SelectLocationActivity
import java.math.RoundingMode
import java.text.DecimalFormat

class AdAddressActivity : AppCompatActivity() {

    //region Variables & Controls
    val SELECT_LOCATION_CODE = 88
    private val AD_LOCATION_CODE = 390
    /**
     * Never null after onCreate: it is either the parcel from "data" or a fresh Address, which is
     * why the text watchers, onActivityResult and validateFields can assert it with !!.
     */
    var address: Address? = null
    /**
     * Map point from the caller or the place picker; while it is null, validateFields marks the
     * listing location as missing.
     */
    private var addressData: AddressData? = null
    /**
     * Comes from the "title2" extra and defaults to true; it only decides whether the listing
     * location row is shown.
     */
    private var isListingLocationVisibility = true

    lateinit var locationManager: LocationManager
    /**
     * Last fix read by Helpers.getLocation. It stays at its old value when both providers are off,
     * and then the shared IdakApplzication coordinates are used as they are.
     */
    private var locationReal: Location? = null
    /**
     * Both provider flags are refreshed on every locationSettings call, and the settings screen
     * opens only when both are false.
     */
    private var hasGPS = false
    private var hasNetwork = false

    //endregion

    //region Overrides
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ad_address)
        Helpers.changeSupportActionHomeButton(this, supportActionBar!!)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = "Address"
        // If the caller passes an address, it fills the three fields below; otherwise an empty
        // Address is created so later edits have somewhere to go.
        address = intent.getParcelableExtra("data")
        addressData =
            intent.getParcelableExtra("title1")
        isListingLocationVisibility = intent.getBooleanExtra("title2", true)
        var listingLocationLayout: ConstraintLayout =
            findViewById(R.id.listingLocation)
        changeVisibility(listingLocationLayout, isListingLocationVisibility)

        // The fields are filled before the text watchers are added further down, so this first
        // fill does not run them.
        if (address != null) {
            var etApartmentNumber: EditText = findViewById(R.id.etApartment)
            etApartmentNumber.setText(address?.apartment_number)
            var etStreet: EditText = findViewById(R.id.etStreet)
            etStreet.setText(address?.street)
            var txtCity: TextView = findViewById(R.id.txtCity)
            txtCity.setText(address?.city)
        } else {
            address = Address()
        }

        if (addressData != null) {
            // Keeps up to six fractional digits, rounding toward positive infinity: latitude
            // 12.34567891 shows as 12.345679 and -1.2345671 shows as -1.234567.
            var df = DecimalFormat("##.######")
            df.roundingMode = RoundingMode.CEILING
            var txtLatLng: TextView = findViewById(R.id.txtLatLng)
            txtLatLng.setText(
                df.format(addressData?.latitude).toString() + "," + df.format(
                    addressData?.longitude
                )
            )
        }

        var selectCity: ConstraintLayout = findViewById(R.id.selectCity)
        selectCity.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The chosen city comes back through onActivityResult under
                    // SELECT_LOCATION_CODE, as an AddressLocation in the "data" extra.
                    var intent =
                        Intent(this@AdAddressActivity, SelectLocationActivity::class.java)
                            .putExtra("title1", true)
                    startActivityForResult(intent, SELECT_LOCATION_CODE)
                }
            }
        )

        var listingLocation: ConstraintLayout = findViewById(R.id.listingLocation)
        listingLocation.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    // This may open the system location settings instead of reading a fix;
                    // startActivity does not wait, so locationReal keeps its previous value and
                    // the picker below opens anyway.
                    locationSettings()
                    if (locationReal != null) {
                        var lat = locationReal!!.latitude
                        var lng = locationReal!!.longitude
                        // A new fix overwrites the app-wide current position, which then feeds
                        // both the fallback start point and the current-location marker.
                        IdakApplzication.currentLat = lat
                        IdakApplzication.currentLng = lng
                    }

                    var builder = PlacePicker.IntentBuilder()
                    // The map starts at the point already chosen if there is one, else at the
                    // current position, so with no addressData both markers begin at the same
                    // spot.
                    var lat = addressData?.latitude ?: IdakApplzication.currentLat
                    var lng = addressData?.longitude ?: IdakApplzication.currentLng

                    var intent = builder.setLatLong(lat, lng) //Inital LatLng when the marker is not selected.
                        .setCurrentLatLong(
                            IdakApplzication.currentLat,
                            IdakApplzication.currentLng
                        ) //Current LatLng to show the current marker.

                        .showLatLong(true) //To show/hide the current latitude & longitude.
                        .setMapZoom(15.0f)
                        .hideMarkerShadow(false) //To hide/show the marker shadow.
                        .setMarkerImageImageColor(R.color.colorPrimary)
                        .setMapType(MapType.NORMAL)
                        .onlyCoordinates(true)
                        .build(this@AdAddressActivity)
                    // The picked point returns under AD_LOCATION_CODE as an AddressData in the
                    // "ADDRESS_INTENT" extra.
                    startActivityForResult(intent, AD_LOCATION_CODE)
                }
            }
        )

        var etApart: EditText = findViewById(R.id.etApartment)
        etApart.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // Each keystroke hides this field's red dot and copies the text into address, so
                // no separate read of the field is needed on done; the key must match the
                // "AprtmentNumber" branch in clearValidations exactly.
                clearValidations("AprtmentNumber")
                address!!.apartment_number = editable!!.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        var etStr: EditText = findViewById(R.id.etStreet)
        etStr.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // Same pattern as the apartment watcher, using the "Street" key.
                clearValidations("Street")
                address!!.street = editable!!.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        // Starts with the apartment, city and street red dots hidden; "All" does not touch the
        // listing location dot.
        clearValidations("All")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than RESULT_OK, such as a cancelled picker, leaves address and
        // addressData unchanged.
        if (requestCode == SELECT_LOCATION_CODE) {
            if (resultCode == RESULT_OK) {
                var addressLocation: AddressLocation? = null
                if (data != null) {
                    addressLocation =
                        data.getParcelableExtra("data")
                }
                if (addressLocation != null) {
                    clearValidations("City")
                    var txtCity: TextView = findViewById(R.id.txtCity)
                    txtCity.setText(addressLocation.name_en)
                    // The city name and id are stored together from one AddressLocation, so they
                    // always describe the same place; the English name is what is shown and later
                    // checked for emptiness.
                    address!!.city = addressLocation.name_en
                    address!!.cityId = addressLocation.location_id
                }
            }
        } else if (requestCode == AD_LOCATION_CODE) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    clearValidations("ListingLocation")
                    // This replaces any earlier point, including the one passed in by the caller.
                    addressData =
                        data.getParcelableExtra("ADDRESS_INTENT")
                    var df = DecimalFormat("##.######")
                    df.roundingMode = RoundingMode.CEILING
                    var txtLatLng: TextView = findViewById(R.id.txtLatLng)
                    txtLatLng.setText(
                        df.format(addressData?.latitude).toString() + "," + df.format(
                            addressData?.longitude
                        ).toString()
                    )
                    var latlng = mutableListOf<Any>()
                    latlng.add(addressData!!.latitude)
                    latlng.add(addressData!!.longitude)
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.ad_data_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            R.id.done -> {
                // If the check fails, the screen stays open with the missing fields marked and
                // nothing goes back to the caller.
                var isValid = validateFields()
                if (isValid == true) {
                    // The result uses the same keys the screen was started with, so the caller can
                    // read both objects back and pass them in again unchanged.
                    var intent = Intent().putExtra("data", address)
                    intent.putExtra("title1", addressData)
                    setResult(RESULT_OK, intent)
                    finish()
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }
    //endregion

    //region Methods
    private fun locationSettings() {
        // Providers are checked again on every call, so turning one on in settings counts from the
        // next tap onward.
        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        hasGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        hasNetwork = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)

        if (!hasGPS && !hasNetwork) {
            var openLocationSettings = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            startActivity(openLocationSettings)
        } else {
            locationReal = Helpers.getLocation(locationManager)
        }
    }

    /**
     * Maps a field key to its error marks and hides them; for city and listing location it also
     * resets the label color from whiteAsh to text_view_color. A key that matches no branch does
     * nothing.
     */
    private fun clearValidations(addListingAddressValidationType: String) {
        when (addListingAddressValidationType) {
            "ListingLocation" -> {
                var imgListingLocation: ImageView =
                    findViewById(R.id.imgListingLocationRedDot)
                changeVisibility(imgListingLocation, false)
                var txtViewListingLocation: TextView =
                    findViewById(R.id.txtViewListingLocation)
                txtViewListingLocation.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.text_view_color
                    )
                )
            }
            "Street" -> {
                var imgStreet: ImageView = findViewById(R.id.imgStreetRedDot)
                changeVisibility(imgStreet, false)
            }
            "City" -> {
                var imgCity: ImageView = findViewById(R.id.imgCityRedDot)
                changeVisibility(imgCity, false)
                var txtViewCity: TextView = findViewById(R.id.txtViewCity)
                txtViewCity.setTextColor(ContextCompat.getColor(this, R.color.text_view_color))
            }
            "AprtmentNumber" -> {
                var imgAprtmentNumber: ImageView =
                    findViewById(R.id.imgApartmentNumberRedDot)
                changeVisibility(imgAprtmentNumber, false)
            }
            "All" -> {
                var imgAprtmentNumber: ImageView =
                    findViewById(R.id.imgApartmentNumberRedDot)
                changeVisibility(imgAprtmentNumber, false)
                var imgCity: ImageView = findViewById(R.id.imgCityRedDot)
                changeVisibility(imgCity, false)
                var txtViewCity: TextView = findViewById(R.id.txtViewCity)
                txtViewCity.setTextColor(ContextCompat.getColor(this, R.color.text_view_color))
                var imgStreet: ImageView = findViewById(R.id.imgStreetRedDot)
                changeVisibility(imgStreet, false)
            }
        }
    }

    /**
     * Every check runs even after one fails, so all missing fields are marked in one pass. A
     * missing or empty field counts as missing.
     */
    private fun validateFields(): Boolean {
        var isValid: Boolean = true
        if (address!!.city.isNullOrEmpty()) {
            var imgCity: ImageView = findViewById(R.id.imgCityRedDot)
            changeVisibility(imgCity, true)
            var txtViewCity: TextView = findViewById(R.id.txtViewCity)
            // whiteAsh is the label color for an error, and clearValidations sets text_view_color
            // back.
            txtViewCity.setTextColor(ContextCompat.getColor(this, R.color.whiteAsh))
            isValid = false
        }
        if (address!!.street.isNullOrEmpty()) {
            var imgStreet: ImageView = findViewById(R.id.imgStreetRedDot)
            changeVisibility(imgStreet, true)
            isValid = false
        }
        if (address!!.apartment_number.isNullOrEmpty()) {
            var imgAprtmentNumber: ImageView =
                findViewById(R.id.imgApartmentNumberRedDot)
            changeVisibility(imgAprtmentNumber, true)
            isValid = false
        }
        // The location counts as set when addressData exists and at least one of its coordinates
        // is non-null; if both are null, or there is no addressData at all, the listing location
        // row is marked.
        if (addressData != null) {
            if (addressData?.longitude == null && addressData?.latitude == null) {
                var imgListingLocation: ImageView =
                    findViewById(R.id.imgListingLocationRedDot)
                changeVisibility(imgListingLocation, true)
                var txtViewListingLocation: TextView =
                    findViewById(R.id.txtViewListingLocation)
                txtViewListingLocation.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.whiteAsh
                    )
                )
                isValid = false
            }
        } else {
            var imgListingLocation: ImageView =
                findViewById(R.id.imgListingLocationRedDot)
            changeVisibility(imgListingLocation, true)
            var txtViewListingLocation: TextView = findViewById(R.id.txtViewListingLocation)
            txtViewListingLocation.setTextColor(ContextCompat.getColor(this, R.color.whiteAsh))
            isValid = false
        }
        return isValid
    }
    //endregion
}
