/*
 * Holds mutable property-search filter state: null category or location pairs with its default
 * label, and nullable price bounds sit beside a separate enable flag.
 */
package com.syrilin.idak.model

data class PropertyFilterModel (
    var category:PropertyCategory?=null,
    var categoryName:String="All Categories",
    var location:AddressLocation?=null,
    var locationName:String="All of Sri Lanka",
    var priceFilterEnabled :Boolean=false,
    var minPrice:Double?=null,
    var maxPrice:Double?=null
)
