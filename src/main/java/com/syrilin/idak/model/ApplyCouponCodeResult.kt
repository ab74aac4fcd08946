/*
 * Carries the coupon check result across Parcels, keeping a missing discount distinct from zero.
 */
package com.syrilin.idak.model

import android.os.Parcel
import android.os.Parcelable

/**
 * The server's verdict on a coupon code; discountedValue is the amount taken off the total.
 */
data class ApplyCouponCodeResult(
    var valid: Boolean = false,
    var message: String? = null,
    var discountedValue: Double? = null,
    var code: String? = null
) : Parcelable {
    /**
     * discountedValue is read with readValue, so a null written by writeValue comes back null
     * instead of 0.0; the as? cast also yields null if the stored value is not a Double.
     */
    constructor(parcel: Parcel) : this(
        parcel.readByte() != 0.toByte(),
        parcel.readString(),
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // valid is stored as one byte, 1 for true, and any non-zero byte reads back as true.
        parcel.writeByte(if (valid) 1 else 0)
        parcel.writeString(message)
        parcel.writeValue(discountedValue)
        parcel.writeString(code)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ApplyCouponCodeResult> {
        override fun createFromParcel(parcel: Parcel): ApplyCouponCodeResult {
            return ApplyCouponCodeResult(parcel)
        }

        override fun newArray(size: Int): Array<ApplyCouponCodeResult?> {
            return arrayOfNulls(size)
        }
    }
}
