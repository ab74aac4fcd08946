package com.syrilin.idak.common

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.provider.MediaStore
import android.util.Patterns
import android.view.Window
import android.widget.EditText
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import com.google.android.gms.maps.model.LatLng
import com.syrilin.idak.IdakApplzication
import com.syrilin.idak.R
import com.syrilin.idak.roundTo
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Date
import java.util.Locale

/**
 * Small UI, intent and conversion helpers shared by the screens.
 */
object Helpers {
    private const val GOOGLE_API_KEY = "YOUR_GOOGLE_API_KEY"
    private const val DAY_IN_MILLIS = 24 * 60 * 60 * 1000L

    /**
     * Shows the action bar's home button as an up arrow.
     */
    fun changeSupportActionHomeButton(activity: Activity, actionBar: ActionBar) {
        actionBar.setHomeButtonEnabled(true)
        actionBar.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * 1234.5 gives "Rs. 1,234.50".
     */
    fun formatCurrencyToLKR(amount: Double): String {
        return "Rs. " + String.format(Locale.US, "%,.2f", amount)
    }

    /**
     * Asks a yes/no question; the callback gets true for the positive button (posText).
     */
    fun showConformationDialog(
        context: Context, title: String, message: String, posText: String, negText: String,
        callback: (Boolean) -> Unit
    ) {
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(posText) { _, _ -> callback(true) }
            .setNegativeButton(negText) { _, _ -> callback(false) }
            .show()
    }

    fun showOKDialogBox(context: Context, title: String, message: String, callback: () -> Unit) {
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { _, _ -> callback() }
            .show()
    }

    /**
     * Lets the user pick the camera (true) or the gallery (false).
     */
    fun showGalleryCameraDialog(context: Context, callback: (Boolean) -> Unit) {
        AlertDialog.Builder(context)
            .setItems(arrayOf("Camera", "Gallery")) { _, which -> callback(which == 0) }
            .show()
    }

    /**
     * Asks for a coupon code and hands the entered text to the callback.
     */
    fun applyCouponCodeDialog(context: Context, title: String, callback: (String) -> Unit) {
        val input = EditText(context)
        AlertDialog.Builder(context)
            .setTitle(title)
            .setView(input)
            .setPositiveButton(android.R.string.ok) { _, _ -> callback(input.text.toString().trim()) }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    fun setWindowFlag(bits: Int, on: Boolean, window: Window) {
        val params = window.attributes
        params.flags = if (on) params.flags or bits else params.flags and bits.inv()
        window.attributes = params
    }

    /**
     * Rounds to two decimals: 2.456 gives 2.46.
     */
    fun roundOffDecimal(number: Double): Double? {
        return number.roundTo(2)
    }

    /**
     * HTML for the text in the given colour, such as "#AA2098".
     */
    fun getColoredSpanned(text: String, color: String): String {
        return "<font color='$color'>$text</font>"
    }

    fun isValidPhoneNumber(number: String): Boolean {
        return Patterns.PHONE.matcher(number).matches() && number.count { it.isDigit() } in 9..15
    }

    /**
     * Size of the navigation bar: x is its width when it is on the side, y its height when it is
     * at the bottom.
     */
    fun getNavigationBarSize(activity: Activity): Point? {
        val display = activity.windowManager.defaultDisplay
        val usable = Point()
        val real = Point()
        display.getSize(usable)
        display.getRealSize(real)
        return Point(real.x - usable.x, real.y - usable.y)
    }

    fun getStatusBarHeight(context: Context): Int {
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) context.resources.getDimensionPixelSize(resourceId) else 0
    }

    /**
     * The most recent last-known location of the enabled providers, or null when there is none
     * or location permission is missing.
     */
    @SuppressLint("MissingPermission")
    fun getLocation(locationManager: LocationManager): Location? {
        return try {
            locationManager.getProviders(true)
                .mapNotNull { locationManager.getLastKnownLocation(it) }
                .maxByOrNull { it.time }
        } catch (e: SecurityException) {
            null
        }
    }

    /**
     * Saves the bitmap as a JPEG in the app's cache and returns its file Uri.
     */
    fun getImageUri(context: Context, bitmap: Bitmap): Uri {
        val file = File(context.cacheDir, "IMG_${Date().time}.jpg")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return Uri.fromFile(file)
    }

    fun getUriFromBitmap(context: Context, bitmap: Bitmap): Uri = getImageUri(context, bitmap)

    /**
     * File path of a media store image, or null when the provider has none.
     */
    fun getRealPathFromURI(context: Context, uri: Uri): String? {
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        return context.contentResolver.query(uri, projection, null, null, null)?.use { cursor ->
            val index = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
            if (index >= 0 && cursor.moveToFirst()) cursor.getString(index) else null
        }
    }

    fun sendEmailIntent(context: Context, email: String) {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$email"))
        context.startActivity(intent)
    }

    fun openDialerIntent(context: Context?, number: String) {
        context?.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number")))
    }

    /**
     * Starts turn-by-turn navigation to the point in Google Maps, or any map app when Google Maps
     * is missing.
     */
    fun googleNavigationIntent(context: Context, latLng: LatLng) {
        val intent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("google.navigation:q=${latLng.latitude},${latLng.longitude}")
        ).setPackage("com.google.android.apps.maps")
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("geo:${latLng.latitude},${latLng.longitude}"))
            )
        }
    }

    /**
     * URL of a Google Places photo, served from the google_api_base_url setting.
     */
    fun getPlacePhotoUrl(photoReference: String): String {
        val baseUrl = IdakApplzication.applicationContext().getString(R.string.google_api_base_url)
        return baseUrl.trimEnd('/') + "/maps/api/place/photo?maxwidth=800&photo_reference=" +
                URLEncoder.encode(photoReference, "UTF-8") + "&key=" + GOOGLE_API_KEY
    }

    /**
     * Whole days from start to end (negative when end is earlier); 0 without an end.
     */
    fun getDaysDifference(start: Date, end: Date?): Long {
        if (end == null) return 0
        return (end.time - start.time) / DAY_IN_MILLIS
    }

    /**
     * Downloads and decodes an image; blocks, so call it off the main thread. Null on failure.
     */
    fun getBitmapFromURL(src: String): Bitmap? {
        return try {
            val connection = URL(src).openConnection() as HttpURLConnection
            connection.doInput = true
            connection.connect()
            connection.inputStream.use { BitmapFactory.decodeStream(it) }
        } catch (e: IOException) {
            null
        }
    }
}
