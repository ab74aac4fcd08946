package com.syrilin.idak

import com.syrilin.idak.model.RentType

/**
 * Values the app sends to the server as they are.
 */
object Constants {
    /**
     * Kind of listing, sent as listingType.
     */
    enum class ListingType(val type: String) {
        PROPERTY("Property")
    }

    /**
     * The owner's visibility setting of a listing, as sent and as held in Listing.userStatus.
     */
    enum class ListingVisibility(val type: String) {
        ACTIVE("Active"),
        INACTIVE("Inactive"),
        ARCHIVED("Archived")
    }

    enum class MyAdTypes(val type: String) {
        ACTIVE("Active")
    }

    /**
     * The choices of the rent type picker.
     */
    val rentTypes: ArrayList<RentType> = arrayListOf(
        RentType(displayName = "Daily", paramter = "daily"),
        RentType(displayName = "Weekly", paramter = "weekly"),
        RentType(displayName = "Monthly", paramter = "monthly")
    )
}
