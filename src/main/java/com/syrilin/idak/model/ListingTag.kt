/*
 * Makes a listing tag Parcelable, keeping highlight and selected nullable through the round trip.
 */
package com.syrilin.idak.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A tag that can be put on a listing of one sub-category; highlighted tags stand out in lists.
 */
data class ListingTag(
    var _id: String? = null,
    var displayName: String? = null,
    var highlight: Boolean? = false,
    var selected: Boolean? = false,
    var subCategory: String? = null
) : Parcelable {
    /**
     * The two Booleans use readValue, so a null written by writeValue comes back null; reading
     * them as plain bytes would misalign every field after them.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        parcel.readString()
    )

    /**
     * highlight is written before selected; swapping either method's order would exchange the two
     * flags.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        parcel.writeString(displayName)
        parcel.writeValue(highlight)
        parcel.writeValue(selected)
        parcel.writeString(subCategory)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ListingTag> {
        override fun createFromParcel(parcel: Parcel): ListingTag {
            return ListingTag(parcel)
        }

        override fun newArray(size: Int): Array<ListingTag?> {
            return arrayOfNulls(size)
        }
    }
}
