/*
 * Holds the details of one place and makes them Parcelable, including the list of photos and a
 * nested list of address components. Each list is written with writeTypedList and rebuilt with the
 * element type's CREATOR.
 */
package com.syrilin.idak.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Google Places details of one place.
 */
data class PlaceDetail(
    var formatted_address: String? = null,
    var website: String? = null,
    var photos: List<Photo>? = null,
    var address_components: List<AddressComponent>? = null
) : Parcelable {
    /**
     * One part of the address, such as the street or the postal code, named by its types.
     */
    data class AddressComponent(
        var long_name: String = "",
        var types: List<String>? = null
    ) : Parcelable {
        /**
         * A null long_name in the Parcel becomes an empty string to fit the non-null field, and
         * types is read as a string list, null when null was written.
         */
        constructor(parcel: Parcel) : this(parcel.readString() ?: "", parcel.createStringArrayList())

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(long_name)
            parcel.writeStringList(types)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<AddressComponent> {
            override fun createFromParcel(parcel: Parcel): AddressComponent {
                return AddressComponent(parcel)
            }

            override fun newArray(size: Int): Array<AddressComponent?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Photo and AddressComponent here name their companion CREATOR objects; the lists come back as
     * ArrayLists, or null if null was written.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.createTypedArrayList(Photo),
        parcel.createTypedArrayList(AddressComponent)
    )

    /**
     * Photos are written before address components; the constructor reads them in the same order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(formatted_address)
        parcel.writeString(website)
        parcel.writeTypedList(photos)
        parcel.writeTypedList(address_components)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PlaceDetail> {
        override fun createFromParcel(parcel: Parcel): PlaceDetail {
            return PlaceDetail(parcel)
        }

        override fun newArray(size: Int): Array<PlaceDetail?> {
            return arrayOfNulls(size)
        }
    }
}
