/*
 * Holds the fields of one listing as a mutable data class and converts it to and from an Android
 * Parcel. writeToParcel writes every field in a fixed order, and the secondary constructor reads
 * them back in that same order through the CREATOR companion. Any field that is added, removed or
 * moved must change both sides at the same position, or later reads will pick up the wrong bytes.
 */
package com.syrilin.idak.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Only _id, name, description, google_maps_url, contactEmail, googlePlaceId, website and distance
 * have no default, so callers must pass these eight themselves. All other parameters can be left
 * out.
 */
data class ListingDetails(
        var _id: String,
        var address: Address? = null,
        var title: String? = "",
        var imageUrls: List<String>? = null,
        var category: List<SubCategory>? = null,
        var contactNumber: ArrayList<ContactNumber>? = null,
        var rating: Int = 0,
        var tags: ArrayList<ListingTag>? = null,
        var status: String? = "",
        var name: String?,
        var __typeOfListing: String? = "",
        var listingOrderByDate: String? = "",
        var promotionStatus: ListingPromotionModel? = null,
        var expirydate: String? = "",
        var userStatus: String? = "",
        var expired: Boolean = false,
        var route: List<AddressLocation>? = null,
        var schedule: List<Schedule>? = null,
        var user: String? = null,
        var location: LocationCordinate? = null,
        var city: AddressLocation? = null,
        var rental: List<Rental>? = null,
        var description: String?,
        var google_maps_url: String?,
        var contactEmail: List<String>?,
        var googlePlaceId: String?,
        var website: String?,
        var distance: Int?,
        var new: Boolean = false,
        var addedToWishList: Boolean = false,
        var vehicleType: String? = null
) : Parcelable {
    /**
     * Each read matches the write at the same position in writeToParcel. _id uses readString()!!,
     * which works because the written _id is a non-null String. The nested lists are rebuilt with
     * each element type's companion CREATOR, and a list written as null comes back as null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readParcelable(Address::class.java.classLoader),
            parcel.readString(),
            parcel.createStringArrayList(),
            parcel.createTypedArrayList(SubCategory),
            parcel.createTypedArrayList(ContactNumber),
            parcel.readInt(),
            parcel.createTypedArrayList(ListingTag),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readParcelable(ListingPromotionModel::class.java.classLoader),
            parcel.readString(),
            parcel.readString(),
            parcel.readByte() != 0.toByte(),
            parcel.createTypedArrayList(AddressLocation),
            parcel.createTypedArrayList(Schedule),
            parcel.readString(),
            parcel.readParcelable(LocationCordinate::class.java.classLoader),
            parcel.readParcelable(AddressLocation::class.java.classLoader),
            parcel.createTypedArrayList(Rental),
            parcel.readString(),
            parcel.readString(),
            parcel.createStringArrayList(),
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readByte() != 0.toByte(),
            parcel.readByte() != 0.toByte(),
            parcel.readString()) {
    }

    /**
     * The write order here must match the read order in the Parcel constructor exactly.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        parcel.writeParcelable(address, flags)
        parcel.writeString(title)
        parcel.writeStringList(imageUrls)
        parcel.writeTypedList(category)
        parcel.writeTypedList(contactNumber)
        parcel.writeInt(rating)
        parcel.writeTypedList(tags)
        parcel.writeString(status)
        parcel.writeString(name)
        parcel.writeString(__typeOfListing)
        parcel.writeString(listingOrderByDate)
        parcel.writeParcelable(promotionStatus, flags)
        parcel.writeString(expirydate)
        parcel.writeString(userStatus)
        // Booleans are stored as a single byte, 1 or 0. The reader treats any nonzero byte as
        // true.
        parcel.writeByte(if (expired) 1 else 0)
        parcel.writeTypedList(route)
        parcel.writeTypedList(schedule)
        parcel.writeString(user)
        parcel.writeParcelable(location, flags)
        parcel.writeParcelable(city, flags)
        parcel.writeTypedList(rental)
        parcel.writeString(description)
        parcel.writeString(google_maps_url)
        parcel.writeStringList(contactEmail)
        parcel.writeString(googlePlaceId)
        parcel.writeString(website)
        // writeValue stores a type tag with the value, so a null distance survives the round trip.
        // writeInt cannot store null; it is used only for the non-null rating.
        parcel.writeValue(distance)
        parcel.writeByte(if (new) 1 else 0)
        parcel.writeByte(if (addedToWishList) 1 else 0)
        parcel.writeString(vehicleType)
    }

    /**
     * Returns 0 because no field needs special marshalling flags such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this companion by the name CREATOR when it rebuilds a ListingDetails from a
     * Parcel.
     */
    companion object CREATOR : Parcelable.Creator<ListingDetails> {
        override fun createFromParcel(parcel: Parcel): ListingDetails {
            return ListingDetails(parcel)
        }

        /**
         * Returns an array of the requested size with every slot set to null. Parcel fills the
         * slots later.
         */
        override fun newArray(size: Int): Array<ListingDetails?> {
            return arrayOfNulls(size)
        }
    }
}
