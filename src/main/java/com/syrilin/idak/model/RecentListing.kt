/*
 * Carries one listing summary whose fields are all nullable or defaulted, so an empty record
 * builds without arguments and featured starts false.
 */
package com.syrilin.idak.model

import java.util.ArrayList

data class RecentListing (
    var _id : String? = null,
    var type : String? = null,
    var name :String? = null,
    var image :String? = null,
    var icon:String? = null,
    var featured: Boolean = false,
    var vehicleType : VehicleType? = null,
    var propertyCategory:ArrayList<PropertyCategory>? = null,
    var createdAt : String? =null,
    var address : Address? = null

)
