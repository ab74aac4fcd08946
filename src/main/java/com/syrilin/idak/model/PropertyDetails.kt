/*
 * A property record passed between Android components as a Parcelable. writeToParcel and the
 * parcel constructor handle the nineteen fields in the same order, with matching write/read pairs,
 * so changing a field means editing both. Nested address, location and city use their own
 * Parcelable implementations. The category, contactNumber and rental lists are rebuilt through
 * each element type's CREATOR.
 */
package com.syrilin.idak.model

import android.os.Parcel
import android.os.Parcelable

data class PropertyDetails(
    var _id: String,
    var address: Address?,
    var imageUrls: List<String>?,
    var category: List<PropertyCategory>?,
    var contactNumber:  ArrayList<ContactNumber>?,
    var rating: Int = 0,
    var status: String?,
    var name: String?,
    var user : String?,
    var location: LocationCordinate?,
    var city: AddressLocation?,
    var rental: List<Rental>?,
    var description: String?,
    var google_maps_url: String?,
    var contactEmail: String?,
    var googlePlaceId: String?,
    var website: String?,
    var distance: Int?,
    var addedToWishList: Boolean
):Parcelable {
    /**
     * A list written as null by writeTypedList or writeStringList comes back as null from the
     * create calls. distance is read with readValue and cast with as?, so a stored null stays
     * null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readParcelable(Address::class.java.classLoader),
        parcel.createStringArrayList(),
        parcel.createTypedArrayList(PropertyCategory.CREATOR),
        parcel.createTypedArrayList(ContactNumber.CREATOR),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readParcelable(LocationCordinate::class.java.classLoader),
        parcel.readParcelable(AddressLocation::class.java.classLoader),
        parcel.createTypedArrayList(Rental.CREATOR),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readByte() != 0.toByte()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        // writeParcelable stores the class name before the contents, which lets readParcelable
        // rebuild the right type. A null address is written as a null marker.
        parcel.writeParcelable(address, flags)
        parcel.writeStringList(imageUrls)
        parcel.writeTypedList(category)
        parcel.writeTypedList(contactNumber)
        // rating is a plain int and is never null, unlike distance below.
        parcel.writeInt(rating)
        parcel.writeString(status)
        parcel.writeString(name)
        parcel.writeString(user)
        parcel.writeParcelable(location, flags)
        parcel.writeParcelable(city, flags)
        parcel.writeTypedList(rental)
        parcel.writeString(description)
        parcel.writeString(google_maps_url)
        parcel.writeString(contactEmail)
        parcel.writeString(googlePlaceId)
        parcel.writeString(website)
        // writeValue tags the value with its type, so both an Int and a null distance survive the
        // round trip.
        parcel.writeValue(distance)
        parcel.writeByte(if (addedToWishList) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PropertyDetails> {
        override fun createFromParcel(parcel: Parcel): PropertyDetails {
            return PropertyDetails(parcel)
        }

        override fun newArray(size: Int): Array<PropertyDetails?> {
            return arrayOfNulls(size)
        }
    }
}
