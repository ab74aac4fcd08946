/*
 * Holds a trip schedule: start and end times plus nested AddressLocation endpoints, and makes it
 * Parcelable. convertToScheduleModel flattens it into a ScheduleModel that keeps only each
 * location's id, as a string.
 */
package com.syrilin.idak.model

import android.os.Parcel
import android.os.Parcelable

//스케줄 시간
data class Schedule( var startTime : String?, //출발시간
                     var endTime : String? , //도착시간
                     var startLocation: AddressLocation?, //출발지 위치
                     var endLocation: AddressLocation?) : Parcelable  //도착지 위치
{
    constructor(parcel: Parcel) :
            this(
                parcel.readString(),
                parcel.readString(),
                parcel.readParcelable<AddressLocation>(AddressLocation::class.java.classLoader),
                parcel.readParcelable<AddressLocation>(AddressLocation::class.java.classLoader)
            )


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.startTime)
        parcel.writeString(this.endTime)
        // Both locations go in with writeParcelable. The constructor reads them back with
        // AddressLocation's class loader, start first and then end.
        parcel.writeParcelable(this.startLocation, flags)
        parcel.writeParcelable(this.endLocation, flags)
    }
    //AddressLocation의 아이디만 받도록
    fun convertToScheduleModel() : ScheduleModel{
        // Inside apply, this refers to the new model, and this@Schedule reaches the source object.
        return ScheduleModel().apply {
            this.startTime = this@Schedule.startTime
            this.endTime = this@Schedule.endTime
            // A null location stays null.
            this.startLocation = this@Schedule.startLocation?.location_id?.toString()
            // A null location_id also gives null. Otherwise the id is turned into text, so an id
            // of 42 becomes "42".
            this.endLocation = this@Schedule.endLocation?.location_id?.toString()
        }
    }

    override fun describeContents(): Int {
        return  0
    }

    companion object CREATOR : Parcelable.Creator<Schedule> {
        override fun createFromParcel(parcel: Parcel): Schedule {
            return Schedule(parcel)
        }

        override fun newArray(size: Int): Array<Schedule?> {
            return arrayOfNulls(size)
        }
    }
}
