/*
 * Records one status change of a listing: the previous and current status, an optional note and a
 * creation time. It can pass through a Parcel.
 */
package com.syrilin.idak.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Because note has a default and createdAt after it does not, a caller who leaves out note must
 * pass createdAt by name.
 */
data class ListingStatusLogs(
    var previousStatus: String?,
    var currentStatus: String?,
    var note: String? = null,
    var createdAt: String?
) : Parcelable {
    /**
     * Reads the four nullable strings in the order writeToParcel writes them. Changing the order
     * on either side puts values into the wrong fields.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
            ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(previousStatus)
        parcel.writeString(currentStatus)
        parcel.writeString(note)
        parcel.writeString(createdAt)
    }

    /**
     * Returns 0 because the parceled content holds no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ListingStatusLogs> {
        override fun createFromParcel(parcel: Parcel): ListingStatusLogs {
            return ListingStatusLogs(parcel)
        }

        override fun newArray(size: Int): Array<ListingStatusLogs?> {
            return arrayOfNulls(size)
        }
    }
}
