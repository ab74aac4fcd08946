/*
 * Describes one purchasable option, with its price, validity in days, optional boost type and a
 * selection flag. It implements Parcelable so it can be passed in intents. The secondary
 * constructor must read fields in exactly the order writeToParcel writes them.
 */
package com.syrilin.idak.ui.monetization.checkout

import android.os.Parcel
import android.os.Parcelable

import com.syrilin.idak.model.BoostType

data class RateCard(
    var defaultForCategory: Boolean,
    var _id: String = "",
    var type: String?,
    var price: Double,
    var boostingType: BoostType? = null,
    var validTimeInDays: Int,
    var selected: Boolean? = false
) : Parcelable {

    /**
     * _id is never null when written, so the assertion on it holds for parcels made by
     * writeToParcel. selected always comes back non-null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readByte() != 0.toByte(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readDouble(),
        parcel.readParcelable(BoostType::class.java.classLoader),
        parcel.readInt(),
        parcel.readByte() != 0.toByte()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (defaultForCategory) 1 else 0)
        parcel.writeString(_id)
        parcel.writeString(type)
        parcel.writeDouble(price)
        parcel.writeParcelable(boostingType, flags)
        parcel.writeInt(validTimeInDays)
        // a null selection is written as false
        parcel.writeByte(if (selected == true) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this creator by the name CREATOR to rebuild instances and arrays.
     */
    companion object CREATOR : Parcelable.Creator<RateCard> {
        override fun createFromParcel(parcel: Parcel): RateCard {
            return RateCard(parcel)
        }

        override fun newArray(size: Int): Array<RateCard?> {
            return arrayOfNulls(size)
        }
    }
}
