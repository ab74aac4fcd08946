/*
 * Carries one listing record and lets it cross Android Parcels, such as Intent extras or Bundles.
 * writeToParcel writes every property in constructor order, and the Parcel constructor reads them
 * back in exactly that order. The two must change together, or later fields read the wrong bytes.
 * CREATOR is the hook the platform calls to rebuild an instance.
 */
package com.syrilin.idak.model

import android.os.Parcel
import android.os.Parcelable

data class Listing(
        var _id: String = "",
        var address: Address? = null,
        var imageUrls: List<String> = ArrayList(),
        var category: List<SubCategory> = ArrayList(),
        var title: String? = "",
        var location: Location? = null,
        var lat: String? = null,
        var lng: String? = null,
        var rating: Int = 0,
        var __typeOfListing: String? = "",
        var distance: Int? = null,
        var listingOrderByDate: String? = "",
        var rental: List<Rental>? = null,
        var contactNumber: List<ContactNumber>? = null,
        var promotionStatus: ListingPromotionModel? = null,
        var expiryDate: String? = "",
        var expirationStatus: String? = "",
        var listingStatusLogs:List<ListingStatusLogs>? = null,
        var userStatus:String? = "",
        var status: String? = "",
        var new:Boolean? = false,
        var boostType: BoostType? = null,
        var addedToWishList: Boolean = false
) :Parcelable{
    /**
     * Every read here must match the type and position of its write in writeToParcel. The !! on
     * _id, imageUrls and category holds because those properties are non-null and are always
     * written. A Parcel from another writer that stores null there would throw.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readParcelable(Address::class.java.classLoader),
            parcel.createStringArrayList()!!,
            parcel.createTypedArrayList(SubCategory.CREATOR)!!,
            parcel.readString(),
            parcel.readParcelable(Location::class.java.classLoader),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString(),
            parcel.createTypedArrayList(Rental.CREATOR),
            parcel.createTypedArrayList(ContactNumber.CREATOR),
            parcel.readParcelable(ListingPromotionModel::class.java.classLoader),
            parcel.readString(),
            parcel.readString(),
            parcel.createTypedArrayList(ListingStatusLogs.CREATOR),
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
            parcel.readParcelable(BoostType::class.java.classLoader),
            parcel.readByte() != 0.toByte()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        parcel.writeParcelable(address, flags)
        parcel.writeStringList(imageUrls)
        // writeTypedList stores a count and then each element, so the typed-list reads in the
        // constructor rebuild a list of the same length. A null list is rebuilt as null.
        parcel.writeTypedList(category)
        parcel.writeString(title)
        parcel.writeParcelable(location, flags)
        parcel.writeString(lat)
        parcel.writeString(lng)
        parcel.writeInt(rating)
        parcel.writeString(__typeOfListing)
        // writeValue keeps a null distance; readValue then gives null, and the as? Int cast keeps
        // it null.
        parcel.writeValue(distance)
        parcel.writeString(listingOrderByDate)
        parcel.writeTypedList(rental)
        parcel.writeTypedList(contactNumber)
        parcel.writeParcelable(promotionStatus, flags)
        parcel.writeString(expiryDate)
        parcel.writeString(expirationStatus)
        parcel.writeTypedList(listingStatusLogs)
        parcel.writeString(userStatus)
        parcel.writeString(status)
        // Boxed like distance, so new comes back as true, false or null, not forced to false.
        parcel.writeValue(new)
        parcel.writeParcelable(boostType, flags)
        // The flag travels as a byte: true is written as 1 and read back as true because 1 != 0.
        parcel.writeByte(if (addedToWishList) 1 else 0)
    }

    /**
     * Returning 0 says the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Listing> {
        override fun createFromParcel(parcel: Parcel): Listing {
            return Listing(parcel)
        }

        /**
         * The platform uses this to allocate a typed array of the given size, with every slot
         * null.
         */
        override fun newArray(size: Int): Array<Listing?> {
            return arrayOfNulls(size)
        }
    }

}
