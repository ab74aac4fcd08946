/*
 * Carries the picked latitude and longitude as a Parcelable so PlacePickerActivity can return them
 * in a result Intent; the two doubles are written and read back in one fixed order.
 */
package com.syrilin.idak.customviews.placePicker

import android.os.Parcel
import android.os.Parcelable

/**
 * The point chosen in the PlacePicker, returned under PlacePicker.ADDRESS_INTENT.
 */
data class AddressData(var latitude: Double, var longitude: Double) : Parcelable {
    /**
     * Reads latitude then longitude, mirroring writeToParcel; changing either order would silently
     * swap the coordinates.
     */
    constructor(parcel: Parcel) : this(parcel.readDouble(), parcel.readDouble())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(latitude)
        parcel.writeDouble(longitude)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AddressData> {
        override fun createFromParcel(parcel: Parcel): AddressData {
            return AddressData(parcel)
        }

        override fun newArray(size: Int): Array<AddressData?> {
            return arrayOfNulls(size)
        }
    }
}
