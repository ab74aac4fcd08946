/*
 * Holds the criteria for a listing search: the chosen category and location with their display
 * names, vehicle and rent types, optional price bounds with a separate on/off flag, main category
 * and city ids, and tags.
 */
package com.syrilin.idak.model

data class ListingFilterModel(
    var category: SubCategory? = null,
    var categoryName: String = "All Categories",

    var location: AddressLocation? = null,
    var locationName: String = "All of Sri Lanka",

    var priceFilterEnabled: Boolean = false,

    var vehicleType: VehicleType? = null,
    var rentType: RentType? = null,

    var minPrice: Double? = null,
    var maxPrice: Double? = null,
    var mainCategoryId: String? = null,

    var cityId: String? = null,

    var tags: ArrayList<String> = arrayListOf()
)
