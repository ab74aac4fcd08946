/*
 * Holds a place search result with its name, id and geometry, making the result and its nested
 * Geometry Parcelable so they can be passed between screens. Geometry wraps a Location, which is
 * written as a nested Parcelable.
 */
package com.syrilin.idak.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A Google Places text search result.
 */
data class Place(
    var name: String? = null,
    var place_id: String? = null,
    var geometry: Geometry? = null
) : Parcelable {
    /**
     * Where the place is.
     */
    data class Geometry(var location: Location? = null) : Parcelable {
        /**
         * readParcelable uses Location's class loader to find its CREATOR; a null location written
         * by writeParcelable comes back null.
         */
        constructor(parcel: Parcel) : this(parcel.readParcelable<Location>(Location::class.java.classLoader))

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(location, flags)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Geometry> {
            override fun createFromParcel(parcel: Parcel): Geometry {
                return Geometry(parcel)
            }

            override fun newArray(size: Int): Array<Geometry?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Reads name, place_id, then the Geometry, which in turn reads its Location, matching
     * writeToParcel's order.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readParcelable(Geometry::class.java.classLoader)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(place_id)
        // flags are passed on to the nested Parcelable.
        parcel.writeParcelable(geometry, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Place> {
        override fun createFromParcel(parcel: Parcel): Place {
            return Place(parcel)
        }

        override fun newArray(size: Int): Array<Place?> {
            return arrayOfNulls(size)
        }
    }
}
