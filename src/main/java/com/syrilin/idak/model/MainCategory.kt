/*
 * Represents a top-level category as both a Room row and a Parcelable, nesting its sub-categories
 * in the Parcel.
 */
package com.syrilin.idak.model

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A top-level category (identifier such as "PROPERTY" or "THINGS") with its sub-categories,
 * cached in the `main_categories` table.
 */
@Entity(tableName = "main_categories")
data class MainCategory(
    @PrimaryKey
    var _id: String = "",
    var name: String? = null,
    var iconUrl: String? = null,
    var selectedIconUrl: String? = null,
    var identifier: String? = null,
    var subcategories: ArrayList<SubCategory>? = null
) : Parcelable {
    /**
     * The !! on _id holds because the non-null _id is always written; the sub-category list is
     * rebuilt through SubCategory's CREATOR, and a list written as null comes back null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.createTypedArrayList(SubCategory)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        parcel.writeString(name)
        parcel.writeString(iconUrl)
        parcel.writeString(selectedIconUrl)
        parcel.writeString(identifier)
        // writeTypedList writes the list length and then each SubCategory through its own
        // writeToParcel.
        parcel.writeTypedList(subcategories)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MainCategory> {
        override fun createFromParcel(parcel: Parcel): MainCategory {
            return MainCategory(parcel)
        }

        override fun newArray(size: Int): Array<MainCategory?> {
            return arrayOfNulls(size)
        }
    }
}
