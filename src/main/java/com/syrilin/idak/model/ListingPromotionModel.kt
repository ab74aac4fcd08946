/*
 * Carries a promotion's name, optional icon and type through an Android Parcel, with writing and
 * reading done in the same field order.
 */
package com.syrilin.idak.model

import android.os.Parcel
import android.os.Parcelable

data class ListingPromotionModel(
    var name: String = "Default",
    var icon: String? = null,
    var type : String? = null
) : Parcelable {
    /**
     * Reads the three strings in the order writeToParcel writes them. The !! on name throws
     * NullPointerException if the first string in the parcel is null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString()
            ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(icon)
        parcel.writeString(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The Parcelable framework finds this companion through the name CREATOR and uses it to
     * rebuild instances and to allocate arrays of nulls.
     */
    companion object CREATOR : Parcelable.Creator<ListingPromotionModel> {
        override fun createFromParcel(parcel: Parcel): ListingPromotionModel {
            return ListingPromotionModel(parcel)
        }

        override fun newArray(size: Int): Array<ListingPromotionModel?> {
            return arrayOfNulls(size)
        }
    }
}
