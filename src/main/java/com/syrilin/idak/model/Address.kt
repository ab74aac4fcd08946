/*
 * Holds a listing's postal address and makes it Parcelable so it can travel in Intents and
 * Bundles; the four fields are written and read in one fixed order.
 */
package com.syrilin.idak.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Postal address of a listing. cityId is the location_id of the chosen city, 0 when none.
 */
data class Address(
    var apartment_number: String? = null,
    var street: String? = null,
    var city: String? = null,
    var cityId: Int = 0
) : Parcelable {
    /**
     * Reads in the same order writeToParcel writes; null strings come back as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(apartment_number)
        parcel.writeString(street)
        parcel.writeString(city)
        parcel.writeInt(cityId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Address> {
        override fun createFromParcel(parcel: Parcel): Address {
            return Address(parcel)
        }

        override fun newArray(size: Int): Array<Address?> {
            return arrayOfNulls(size)
        }
    }
}
