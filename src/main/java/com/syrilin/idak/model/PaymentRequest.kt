/*
 * Makes a started payment Parcelable, keeping its ids and the gateway flag across Intents.
 */
package com.syrilin.idak.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A started payment. shouldOpenPaymentGateway is false when nothing is left to pay.
 */
data class PaymentRequest(
    var _id: String? = null,
    var listingId: String? = null,
    var shouldOpenPaymentGateway: Boolean = false
) : Parcelable {
    /**
     * Reads the two ids and then the flag byte, the order writeToParcel uses; any non-zero byte
     * reads as true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readByte() != 0.toByte()
    )

    /**
     * Ids may be null; writeString records the null and readString returns it.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        parcel.writeString(listingId)
        parcel.writeByte(if (shouldOpenPaymentGateway) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PaymentRequest> {
        override fun createFromParcel(parcel: Parcel): PaymentRequest {
            return PaymentRequest(parcel)
        }

        override fun newArray(size: Int): Array<PaymentRequest?> {
            return arrayOfNulls(size)
        }
    }
}
