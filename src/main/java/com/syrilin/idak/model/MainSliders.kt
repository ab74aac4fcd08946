/*
 * Holds one slider entry (a type, an id, an image URL, a data string and an integer order) and
 * lets Android pass it between components as a Parcelable.
 */
package com.syrilin.idak.model

import android.os.Parcel
import android.os.Parcelable

data class MainSliders(var type : String, var _id : String , var imageUrl : String ,var  data : String , var order_by : Int) : Parcelable{
    /**
     * Reads the fields in the same order that writeToParcel writes them. The !! throws if any
     * string was written as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt()
    ) {

    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString(_id)
        parcel.writeString(imageUrl)
        parcel.writeString(data)
        parcel.writeInt(order_by)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this companion through the static CREATOR field to rebuild instances and
     * arrays.
     */
    companion object CREATOR : Parcelable.Creator<MainSliders> {
        override fun createFromParcel(parcel: Parcel): MainSliders {
            return MainSliders(parcel)
        }

        override fun newArray(size: Int): Array<MainSliders?> {
            return arrayOfNulls(size)
        }
    }
}
