package com.syrilin.idak.model

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A category a listing belongs to, under one main category; cached in the `subcategories` table.
 * A generic category shows the main category's icon. transportType tells ride categories apart
 * ("RENT_VEHICLE", "SHARED_VEHICLE"). A sub-category is editable unless the backend sends
 * isEditable false, as it does for the categories of a posted listing.
 */
@Entity(tableName = "subcategories")
data class SubCategory(
    @PrimaryKey
    var _id: String = "",
    var name: String? = null,
    var iconUrl: String? = null,
    var mapMarkerIconUrl: String? = null,
    var transportType: String? = null,
    var genericCategory: Boolean = false,
    var selected: Boolean = false,
    var isEditable: Boolean = true,
    var mainCategory: MainCategory? = null
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readParcelable(MainCategory::class.java.classLoader)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        parcel.writeString(name)
        parcel.writeString(iconUrl)
        parcel.writeString(mapMarkerIconUrl)
        parcel.writeString(transportType)
        parcel.writeByte(if (genericCategory) 1 else 0)
        parcel.writeByte(if (selected) 1 else 0)
        parcel.writeByte(if (isEditable) 1 else 0)
        parcel.writeParcelable(mainCategory, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SubCategory> {
        override fun createFromParcel(parcel: Parcel): SubCategory {
            return SubCategory(parcel)
        }

        override fun newArray(size: Int): Array<SubCategory?> {
            return arrayOfNulls(size)
        }
    }
}
