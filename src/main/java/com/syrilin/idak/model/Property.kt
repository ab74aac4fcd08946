/*
 * Describes a property listing (address, names, images, location, categories, rating, distance,
 * rentals, contacts and promotion state) and makes it Parcelable, so writeToParcel and the
 * secondary constructor must handle all fifteen fields in one fixed order, with CREATOR as the
 * entry Android uses to rebuild it.
 */
package com.syrilin.idak.model

import android.os.Parcel
import android.os.Parcelable

data class Property(var _id: String = "",
                    var address: Address? = null,
                    var name: String?,
                    var title: String?,
                    var imageUrls: List<String> = arrayListOf(),
                    var location: Location? = null,
                    var category: List<PropertyCategory> = arrayListOf(),
                    var rating: Int = 0,
                    var distance: Int? = null,
                    var listingOrderByDate: String? = "",
                    var rental: List<Rental>? = null,
                    var contactNumber: List<ContactNumber>? = null,
                    var promotionStatus: ListingPromotionModel? = null,
                    var expirydate: String? = "",
                    var userStatus: String? = "") : Parcelable {
    /**
     * Each read mirrors the matching write in writeToParcel; adding, removing or reordering a
     * field on only one side shifts every later read onto the wrong data.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readParcelable(Address::class.java.classLoader),
            parcel.readString(),
            parcel.readString(),
            parcel.createStringArrayList()!!,
            parcel.readParcelable(Location::class.java.classLoader),
            parcel.createTypedArrayList(PropertyCategory)!!,
            parcel.readInt(),
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString(),
            parcel.createTypedArrayList(Rental),
            parcel.createTypedArrayList(ContactNumber),
            parcel.readParcelable(ListingPromotionModel::class.java.classLoader),
            parcel.readString(),
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        parcel.writeParcelable(address, flags)
        parcel.writeString(name)
        parcel.writeString(title)
        parcel.writeStringList(imageUrls)
        parcel.writeParcelable(location, flags)
        parcel.writeTypedList(category)
        parcel.writeInt(rating)
        // writeValue tags the entry with its type, so a null distance comes back as null rather
        // than 0, and the constructor's safe cast keeps it an Int?.
        parcel.writeValue(distance)
        parcel.writeString(listingOrderByDate)
        // Parcel records a null typed list as length -1, which createTypedArrayList turns back
        // into null for rental and contactNumber.
        parcel.writeTypedList(rental)
        parcel.writeTypedList(contactNumber)
        parcel.writeParcelable(promotionStatus, flags)
        parcel.writeString(expirydate)
        parcel.writeString(userStatus)
    }

    /**
     * Zero means no file descriptors are flattened into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Property> {
        override fun createFromParcel(parcel: Parcel): Property {
            return Property(parcel)
        }

        override fun newArray(size: Int): Array<Property?> {
            return arrayOfNulls(size)
        }
    }
}
