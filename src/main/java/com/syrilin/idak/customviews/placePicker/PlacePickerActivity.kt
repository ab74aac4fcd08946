/*
 * Builds its form in code: two numeric fields start at the point from the Intent extras, one
 * button copies the current point into them, and Select parses and range-checks both before
 * returning an AddressData with RESULT_OK and finishing.
 */
package com.syrilin.idak.customviews.placePicker

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/**
 * Stand-in for the map-based place picker (Google Maps is not available here): the point is
 * entered as latitude and longitude, starting from the builder's point, and can be set to the
 * current location. "Select" returns it as AddressData under PlacePicker.ADDRESS_INTENT.
 */
class PlacePickerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "Pick Location"
        // Missing start extras default to 0.0.
        val latitude = intent.getDoubleExtra(PlacePicker.EXTRA_LATITUDE, 0.0)
        val longitude = intent.getDoubleExtra(PlacePicker.EXTRA_LONGITUDE, 0.0)
        // The current point falls back to the start point, so without setCurrentLatLong the
        // current-location button restores the start values.
        val currentLatitude = intent.getDoubleExtra(PlacePicker.EXTRA_CURRENT_LATITUDE, latitude)
        val currentLongitude = intent.getDoubleExtra(PlacePicker.EXTRA_CURRENT_LONGITUDE, longitude)

        // Converts 16 dp to pixels; density 2.0 gives 32.
        val padding = (16 * resources.displayMetrics.density).toInt()
        val layout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
        }
        val etLatitude = coordinateField("Latitude", latitude)
        val etLongitude = coordinateField("Longitude", longitude)
        layout.addView(etLatitude)
        layout.addView(etLongitude)
        // The current point is shown as text only after showLatLong(true).
        if (intent.getBooleanExtra(PlacePicker.EXTRA_SHOW_LAT_LONG, false)) {
            layout.addView(TextView(this).apply { text = "Current: $currentLatitude, $currentLongitude" })
        }
        layout.addView(Button(this).apply {
            text = "Use Current Location"
            setOnClickListener {
                etLatitude.setText(currentLatitude.toString())
                etLongitude.setText(currentLongitude.toString())
            }
        })
        layout.addView(Button(this).apply {
            text = "Select"
            setOnClickListener {
                val lat = etLatitude.text.toString().toDoubleOrNull()
                val lng = etLongitude.text.toString().toDoubleOrNull()
                // Bounds are inclusive, so 90.0 passes and 90.1 fails; latitude is checked first,
                // so one tap marks at most one field.
                if (lat == null || lat !in -90.0..90.0) {
                    etLatitude.error = "Enter a latitude from -90 to 90"
                } else if (lng == null || lng !in -180.0..180.0) {
                    etLongitude.error = "Enter a longitude from -180 to 180"
                } else {
                    setResult(Activity.RESULT_OK, Intent().putExtra(PlacePicker.ADDRESS_INTENT, AddressData(lat, lng)))
                    finish()
                }
            }
        })
        setContentView(layout)
    }

    /**
     * The signed decimal input type lets negative coordinates such as -33.9 be typed.
     */
    private fun coordinateField(hint: String, value: Double) = EditText(this).apply {
        this.hint = hint
        inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or
                InputType.TYPE_NUMBER_FLAG_SIGNED
        setText(value.toString())
    }
}
