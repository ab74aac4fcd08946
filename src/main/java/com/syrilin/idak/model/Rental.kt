/*
 * Holds the unit, price and note of one rental category and makes them Parcelable so they can pass
 * between Android components. The Parcel constructor reads the fields in the exact order
 * writeToParcel writes them.
 */
package com.syrilin.idak.model

import android.os.Parcel
import android.os.Parcelable

// 카테고리별 가격정보 클래스
data class Rental ( var unit: String? = "" ,
                    var price : Double  = 0.0 ,
                    var note: String? = "") : Parcelable {

    constructor(parcel: Parcel) : this(
        unit = parcel.readString(),
        price = parcel.readDouble(),
        note = parcel.readString()
    )


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(unit)
        // unit and note may be null. writeString accepts null, and readString returns null for it,
        // so a null field stays null after the trip.
        parcel.writeDouble(price)
        parcel.writeString(note)
    }
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Rental> {
        override fun createFromParcel(parcel: Parcel): Rental {
            return Rental(parcel)
        }

        override fun newArray(size: Int): Array<Rental?> {
            return arrayOfNulls(size)
        }
    }
}
