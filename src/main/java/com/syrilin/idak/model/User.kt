/*
 * Holds a user's profile fields and device token, all optional strings, and makes them Parcelable
 * for passing between screens.
 */
package com.syrilin.idak.model

import android.os.Parcel
import android.os.Parcelable

data class User(
    var firebaseId: String? = null,
    var userName: String? = null,
    var email: String? = null,
    var profileImageUrl: String? = null,
    var phoneNumber: String? = null,
    var firebaseToken: String? = null
) : Parcelable {
    /**
     * Reads the six strings in the exact order writeToParcel writes them; since all share one
     * type, a mismatch would not fail but would put values in the wrong fields.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    /**
     * Null strings are written as null and read back as null, so missing fields stay missing.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(firebaseId)
        parcel.writeString(userName)
        parcel.writeString(email)
        parcel.writeString(profileImageUrl)
        parcel.writeString(phoneNumber)
        parcel.writeString(firebaseToken)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<User> {
        override fun createFromParcel(parcel: Parcel): User {
            return User(parcel)
        }

        override fun newArray(size: Int): Array<User?> {
            return arrayOfNulls(size)
        }
    }
}
