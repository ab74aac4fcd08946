/*
 * Bundles a home feature option, a top-up option and a list of feature options, and writes them to
 * and from an Android Parcel in one fixed order that the constructor and writeToParcel must share.
 */
package com.syrilin.idak.model

import android.os.Parcel
import android.os.Parcelable

data class BoostOptionResult(
    var homeFeatureOptions: BoostOption? = null,
    var topUpOption: BoostOption? = null,
    var featureOptions: MutableList<BoostOption>? = null
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(BoostOption::class.java.classLoader),
        parcel.readParcelable(BoostOption::class.java.classLoader),
        parcel.createTypedArrayList(BoostOption)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(homeFeatureOptions, flags)
        parcel.writeParcelable(topUpOption, flags)
        // Null and empty lists round-trip as themselves, since createTypedArrayList returns null
        // for a list that was written as null.
        parcel.writeTypedList(featureOptions)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BoostOptionResult> {
        override fun createFromParcel(parcel: Parcel): BoostOptionResult {
            return BoostOptionResult(parcel)
        }

        override fun newArray(size: Int): Array<BoostOptionResult?> {
            return arrayOfNulls(size)
        }
    }
}
