/*
 * Holds a name, icon and type string and makes them Parcelable, reading the three strings back in
 * the order writeToParcel writes them.
 */
package com.syrilin.idak.model

import android.os.Parcel
import android.os.Parcelable

data class BoostType( var name: String?, var icon: String?,
                      var type: String?):
    Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString())

    /**
     * Any of the three may be null; writeString records null and readString returns it, so nulls
     * survive the round trip.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(icon)
        parcel.writeString(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BoostType> {
        override fun createFromParcel(parcel: Parcel): BoostType {
            return BoostType(parcel)
        }

        override fun newArray(size: Int): Array<BoostType?> {
            return arrayOfNulls(size)
        }
    }
}
