/*
 * Stores a typed point as a Parcelable, turning the coordinate list into a double array for the
 * Parcel and back.
 */
package com.syrilin.idak.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A point as {type: "Point", coordinates: [lat, lng]}, in the order the app writes and reads it.
 */
data class LocationCordinate(
    var type: String? = "Point",
    var coordinates: MutableList<Double>? = null
) : Parcelable {
    /**
     * A null coordinates list is written as a null array and read back as null, not as an empty
     * list; the "Point" default does not apply here, so a null type stays null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.createDoubleArray()?.toMutableList()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeDoubleArray(coordinates?.toDoubleArray())
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LocationCordinate> {
        override fun createFromParcel(parcel: Parcel): LocationCordinate {
            return LocationCordinate(parcel)
        }

        override fun newArray(size: Int): Array<LocationCordinate?> {
            return arrayOfNulls(size)
        }
    }
}
