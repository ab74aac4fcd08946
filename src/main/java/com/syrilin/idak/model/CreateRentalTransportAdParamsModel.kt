/*
 * Gathers a rental transport ad's fields in one mutable data class; every field has a default, so
 * it can start empty and be filled later.
 */
package com.syrilin.idak.model

import java.util.ArrayList

data class CreateRentalTransportAdParamsModel(
    var title: String? = null,
    var firebaseUserId: String? = null,
    var imageUrls: ArrayList<String> = arrayListOf(),
    var description: String? = null,
    var vehicleTypeId: String? = null,
    var contactNumber: ArrayList<ContactNumber>? = null,
    var rental: ArrayList<Rental> = arrayListOf(),
    var typeOfRental: String? = null,
    var address: Address? = null,
    var lat: Double? = null,
    var lang: Double? = null,
    var locationId: Int? = null
)
