/*
 * Internal objects hold the literal query-parameter names for paging and for listing filters,
 * usable as keys in maps like those the @QueryMap methods of RetrofitService take; each value must
 * match the server's parameter name exactly.
 */
package com.syrilin.idak.network

class ApiParameters {
    internal object Pagination {
        val limit: String = "limit"
        val start: String = "start"
    }

    internal object ListingFilters {
        val category: String = "categoryId"
        val mainCategoryId: String = "mainCategoryId"
        val id: String = "Id"
        val query: String = "query"
        val lat: String = "lat"
        val lng: String = "lng"
        val minPrice: String = "minPrice"
        val maxPrice: String = "maxPrice"
        val location: String = "location"
        val cityId: String = "cityId"
        val vehicleTypeId: String = "vehicleTypeId"
        val userId: String = "userId"
        val tags: String = "tags"
    }
}
