/*
 * Wraps an optional PlaceDetail and a temp string so the pair can travel in an Android Parcel:
 * writeToParcel writes them, and the CREATOR companion rebuilds them in the same order.
 */
package com.syrilin.idak.model

import android.os.Parcel
import android.os.Parcelable

data class PlaceDetailResult(var result: PlaceDetail? = null, var temp: String = "") : Parcelable {
    /**
     * Reads the fields in the order writeToParcel wrote them; temp is written from a non-null
     * String, so the !! holds for parcels this class produced.
     */
    constructor(parcel: Parcel) : this(
            parcel.readParcelable(PlaceDetail::class.java.classLoader),
            parcel.readString()!!) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(result, flags)
        parcel.writeString(temp)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PlaceDetailResult> {
        override fun createFromParcel(parcel: Parcel): PlaceDetailResult {
            return PlaceDetailResult(parcel)
        }

        override fun newArray(size: Int): Array<PlaceDetailResult?> {
            return arrayOfNulls(size)
        }
    }
}
