/*
 * Holds a latitude and longitude pair that can be passed in Parcels.
 */
package com.syrilin.idak.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Plain coordinates of a listing or property.
 */
data class Location(var lat: Double = 0.0, var lng: Double = 0.0) : Parcelable {
    /**
     * Reads lat then lng in writeToParcel's order; both are primitives, so a parcelled Location
     * never has missing coordinates.
     */
    constructor(parcel: Parcel) : this(parcel.readDouble(), parcel.readDouble())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(lat)
        parcel.writeDouble(lng)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Location> {
        override fun createFromParcel(parcel: Parcel): Location {
            return Location(parcel)
        }

        override fun newArray(size: Int): Array<Location?> {
            return arrayOfNulls(size)
        }
    }
}
