package com.syrilin.idak.model

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A city as the server lists it, cached in the `cities` table. location_id 0 stands for "All".
 * The English name is stored in the column `city_name`, which CitiesDao.findCity matches.
 */
@Entity(tableName = "cities")
data class AddressLocation(
    @PrimaryKey
    var location_id: Int = 0,
    @ColumnInfo(name = "city_name")
    var name_en: String? = null,
    var name_si: String? = null,
    var postcode: String? = null,
    var selected: Boolean = false
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readByte() != 0.toByte()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(location_id)
        parcel.writeString(name_en)
        parcel.writeString(name_si)
        parcel.writeString(postcode)
        parcel.writeByte(if (selected) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AddressLocation> {
        override fun createFromParcel(parcel: Parcel): AddressLocation {
            return AddressLocation(parcel)
        }

        override fun newArray(size: Int): Array<AddressLocation?> {
            return arrayOfNulls(size)
        }
    }
}
