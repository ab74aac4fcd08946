/*
 * Parcelable holder for a promo banner's image URL, description and terms, so it can travel in a
 * Bundle or Intent.
 */
package com.syrilin.idak.ui.monetization.checkout

import android.os.Parcel
import android.os.Parcelable

data class PromoBanner(
    val imageUrl: String? = "",
    val description: String? = "",
    val termsAndConditions: String? = ""
) : Parcelable {
    /**
     * Reads the three strings in the same order writeToParcel writes them; changing either order
     * mixes up the fields.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(imageUrl)
        parcel.writeString(description)
        parcel.writeString(termsAndConditions)
    }

    override fun describeContents(): Int {
        // 0 means the parcel holds no file descriptors.
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PromoBanner> {
        override fun createFromParcel(parcel: Parcel): PromoBanner {
            return PromoBanner(parcel)
        }

        override fun newArray(size: Int): Array<PromoBanner?> {
            return arrayOfNulls(size)
        }
    }
}
