package com.syrilin.idak.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A photo of a Google place; the reference is turned into a URL by Helpers.getPlacePhotoUrl.
 */
data class Photo(var photo_reference: String? = null) : Parcelable {
    constructor(parcel: Parcel) : this(parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(photo_reference)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Photo> {
        override fun createFromParcel(parcel: Parcel): Photo {
            return Photo(parcel)
        }

        override fun newArray(size: Int): Array<Photo?> {
            return arrayOfNulls(size)
        }
    }
}
