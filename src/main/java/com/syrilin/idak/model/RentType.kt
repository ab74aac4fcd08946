/*
 * Holds one selectable rent option and turns it into a Parcel so it can travel in an Intent.
 * writeToParcel writes the selected flag, displayName and paramter. The Parcel constructor reads
 * them back in that order, and CREATOR rebuilds instances.
 */
package com.syrilin.idak.model

import android.os.Parcel
import android.os.Parcelable

data class RentType(var selected:Boolean = false ,
                    var displayName:String= "",
                    var paramter:String= "" ): Parcelable
{
    //Intent 객체를 통해 객체 전달시 Parcelable 구현 해야함

    constructor(parcel: Parcel) : this(
            parcel.readByte() != 0.toByte(),
            parcel.readString()!!,
            parcel.readString()!!) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) { //여기서 데이터를 전부 나열하면 된다.
        //첫번째 체크박스 선택 값
        parcel.writeByte((if (selected) 1 else 0).toByte())
        // The order must match the Parcel constructor: first the flag byte, then displayName, then
        // paramter. Swapping these writes would swap the two strings when they are read back.
        parcel.writeString(displayName)
        parcel.writeString(paramter)

    }
    override fun describeContents()= 0
    companion object CREATOR: Parcelable.Creator<RentType> {
        override fun createFromParcel(parcel: Parcel): RentType {
            return RentType(parcel)
        }

        override fun newArray(size: Int): Array<RentType?> {
            return arrayOfNulls(size)
        }
    }
}
