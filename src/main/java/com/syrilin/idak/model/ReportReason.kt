/*
 * Holds a report reason together with its database id and makes them Parcelable. writeToParcel
 * writes _id and then reason, and the Parcel constructor reads them back in that order.
 */
package com.syrilin.idak.model

import android.os.Parcel
import android.os.Parcelable

// 신고 사유 클래스
class ReportReason(var _id:String? = "", //데이터 베이스 아이디

                   var reason:String? = "") : Parcelable {

    constructor(parcel: Parcel) : this(
        _id = parcel.readString(),
        reason = parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        parcel.writeString(reason)

    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds CREATOR to rebuild ReportReason objects. newArray returns an array of the
     * requested size filled with nulls.
     */
    companion object CREATOR : Parcelable.Creator<ReportReason> {
        override fun createFromParcel(parcel: Parcel): ReportReason {
            return ReportReason(parcel)
        }

        override fun newArray(size: Int): Array<ReportReason?> {
            return arrayOfNulls(size)
        }
    }
}
