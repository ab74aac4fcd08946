/*
 * Describes one banner's text, image, height ratio and colours, with hand-written Parcelable
 * support so instances can be passed between Android components; the parcel constructor and
 * writeToParcel must keep the same field order.
 */
package com.syrilin.idak.model

import android.os.Parcel
import android.os.Parcelable

data class RemoteConfigBannerModel(
    var id: String?,
    var image_url: String?,
    var main_value: String?,
    var sub_value: String?,
    var type: String?,
    var view_height_ratio:Float,
    var button_title: String?,
    var text_color: String?,
    var button_color: String?,
    var border_color: String?
) : Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them; view_height_ratio is the sixth
     * value and the only float, so moving any field shifts every value read after it.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readFloat(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(image_url)
        parcel.writeString(main_value)
        parcel.writeString(sub_value)
        parcel.writeString(type)
        parcel.writeFloat(view_height_ratio)
        parcel.writeString(button_title)
        parcel.writeString(text_color)
        parcel.writeString(button_color)
        parcel.writeString(border_color)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives Java a static CREATOR field, which is where Android looks
     * for the factory.
     */
    companion object CREATOR : Parcelable.Creator<RemoteConfigBannerModel> {
        override fun createFromParcel(parcel: Parcel): RemoteConfigBannerModel {
            return RemoteConfigBannerModel(parcel)
        }

        /**
         * Returns an array of the requested size filled with nulls, for the caller to fill.
         */
        override fun newArray(size: Int): Array<RemoteConfigBannerModel?> {
            return arrayOfNulls(size)
        }
    }
}
