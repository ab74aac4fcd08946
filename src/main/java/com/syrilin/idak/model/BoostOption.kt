/*
 * Makes a purchasable boost Parcelable, writing title, price and duration in a fixed order.
 */
package com.syrilin.idak.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A boost that can be bought for a listing, valid for validTimeInDays days.
 */
data class BoostOption(
    var title: String? = null,
    var price: Double = 0.0,
    var validTimeInDays: Int = 0
) : Parcelable {
    /**
     * Reads title, price and days in writeToParcel's order; price and days are primitives and
     * never come back null, while title may.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readDouble(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeDouble(price)
        parcel.writeInt(validTimeInDays)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BoostOption> {
        override fun createFromParcel(parcel: Parcel): BoostOption {
            return BoostOption(parcel)
        }

        override fun newArray(size: Int): Array<BoostOption?> {
            return arrayOfNulls(size)
        }
    }
}
