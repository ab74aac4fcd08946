/*
 * Collects optional location, category, city and price values plus a distance. A null means the
 * value is not set, and distance defaults to 0.
 */
package com.syrilin.idak.model

data class NearbyPropertyParmsModel(var lat : String? = null ,
                               var lng : String? = null ,
                               var categoryId : String? = null  ,
                               var mainCategoryId : String? = null ,
                               var cityId : String? = null ,
                               var minPrice : String? = null,
                                    var maxPrice : String? = null,
                               var distance : Int = 0){
    /**
     * Resets every field to its constructor default, so one instance can be reused instead of
     * building a new one.
     */
    fun clear() {
        lat = null
        lng = null
        categoryId = null
        mainCategoryId = null
        cityId = null
        minPrice = null
        maxPrice = null
        distance = 0
    }
}
