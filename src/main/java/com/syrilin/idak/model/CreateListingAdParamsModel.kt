/*
 * Gathers the inputs for creating a listing ad, such as title, address, coordinates, categories,
 * rentals, contacts, schedule, route and tags, in one mutable holder with no logic.
 */
package com.syrilin.idak.model

import java.util.ArrayList

/**
 * A plain class, not a data class, so it has no generated equals, copy or toString; the list
 * fields default to empty lists, except contactNumber, which starts as null.
 */
class CreateListingAdParamsModel(
    var listingId: String? = null,
    var title: String? = null,
    var name: String? = null,
    var address: Address? = null,
    var userId: String? = null,
    var imageUrls: ArrayList<String> = arrayListOf(),
    var lat: Double? = null,
    var lang: Double? = null,
    var location: LocationCordinate? = null,
    var categories: ArrayList<String> = arrayListOf(),
    var rental: ArrayList<Rental> = arrayListOf(),
    var contactNumber: ArrayList<ContactNumber>? = null,
    var description: String? = null,
    var google_maps_url: String? = null,
    var googlePlaceId: String? = null,
    var locationId: String? = null,
    var contactEmail: String? = null,
    var website: String? = null,
    var firebaseUserId: String? = null,
    var vehicleTypeId: String? = null,
    var typeOfRental: String? = null,
    var shareType: String? = null,
    var schedule: ArrayList<ScheduleModel> = arrayListOf(),
    var route: ArrayList<String> = arrayListOf(),
    var tags: ArrayList<String> = arrayListOf()
)
