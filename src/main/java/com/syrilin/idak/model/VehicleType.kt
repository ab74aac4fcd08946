/*
 * Makes a vehicle type both a Room row and a Parcelable, so cached types can be passed between
 * screens with their selection state.
 */
package com.syrilin.idak.model

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A kind of vehicle for transport listings, cached in the `VEHICLE_TYPE` table. The generic type
 * stands for "any vehicle".
 */
@Entity(tableName = "VEHICLE_TYPE")
data class VehicleType(
    @PrimaryKey
    var _id: String = "",
    var name: String? = null,
    var genericType: Boolean = false,
    var selected: Boolean = false
) : Parcelable {
    /**
     * The !! on _id holds because writeToParcel always writes the non-null _id; the two flags
     * follow as bytes, genericType before selected, and any non-zero byte reads as true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        parcel.writeString(name)
        parcel.writeByte(if (genericType) 1 else 0)
        parcel.writeByte(if (selected) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VehicleType> {
        override fun createFromParcel(parcel: Parcel): VehicleType {
            return VehicleType(parcel)
        }

        override fun newArray(size: Int): Array<VehicleType?> {
            return arrayOfNulls(size)
        }
    }
}
