/*
 * Pairs a list of contact number strings with a name and passes both through an Android Parcel,
 * list first and then name.
 */
package com.syrilin.idak.model

import android.os.Parcel
import android.os.Parcelable
import java.util.ArrayList

data class ContactNumber(
    var contactNumber: ArrayList<String> = arrayListOf(),
    var name: String? = ""
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.createStringArrayList()!!,
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(contactNumber)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ContactNumber> {
        override fun createFromParcel(parcel: Parcel): ContactNumber {
            return ContactNumber(parcel)
        }

        override fun newArray(size: Int): Array<ContactNumber?> {
            return arrayOfNulls(size)
        }
    }
}
