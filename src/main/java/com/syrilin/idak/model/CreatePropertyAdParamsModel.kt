/*
 * Collects a property ad's fields in one mutable data class whose defaults let an empty instance
 * be filled in step by step.
 */
package com.syrilin.idak.model

import java.util.ArrayList

data class CreatePropertyAdParamsModel(
    var title: String? = null,
    var address: Address? = null,
    var userId: String? = null,
    var imageUrls: ArrayList<String> = arrayListOf(),
    var lat: Double? = null,
    var lang: Double? = null,
    var categoryId: ArrayList<String> = arrayListOf(),
    var rental: ArrayList<Rental> = arrayListOf(),
    var contactNumber: ArrayList<ContactNumber>? = null,
    var description: String? = null,
    var googlePlaceId: String? = null,
    var locationId: String? = null,
    var contactEmail: String? = null,
    var website: String? = null
)
