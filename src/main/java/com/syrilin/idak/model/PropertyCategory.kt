/*
 * A Room entity in table PROPERTY_CATEGORY, keyed by _id, that can also travel through an Android
 * Parcel. The parcel constructor reads the five fields in the same order writeToParcel writes
 * them, and CREATOR rebuilds instances from that constructor.
 */
package com.syrilin.idak.model

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "PROPERTY_CATEGORY")
data class PropertyCategory(
    @PrimaryKey
    var _id: String = "",
    var name: String? = "",
    var iconUrl: String? = "",
    var mapMarkerIconUrl: String? = "",
    var selected: Boolean
) : Parcelable {
    /**
     * The !! on _id holds for parcels made by writeToParcel, since _id is non-null there. selected
     * is true for any nonzero byte.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readByte() != 0.toByte()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        parcel.writeString(name)
        parcel.writeString(iconUrl)
        parcel.writeString(mapMarkerIconUrl)
        // The Boolean is stored as one byte, 1 or 0.
        parcel.writeByte(if (selected) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PropertyCategory> {
        override fun createFromParcel(parcel: Parcel): PropertyCategory {
            return PropertyCategory(parcel)
        }

        override fun newArray(size: Int): Array<PropertyCategory?> {
            return arrayOfNulls(size)
        }
    }
}
