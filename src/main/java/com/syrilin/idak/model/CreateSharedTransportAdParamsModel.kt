package com.syrilin.idak.model

/**
 * The body of a new or updated shared transport ad, sent as JSON.
 */
data class CreateSharedTransportAdParamsModel(
    var title: String? = null,
    var firebaseUserId: String? = null,
    var imageUrls: ArrayList<String> = arrayListOf(),
    var description: String? = null,
    var vehicleTypeId: String? = null,
    var contactNumber: ArrayList<ContactNumber>? = null,
    var shareType: String? = null,
    var schedule: ArrayList<ScheduleModel> = arrayListOf(),
    var route: ArrayList<String> = arrayListOf(),
    var address: Address? = null,
    var lat: Double? = null,
    var lang: Double? = null
)
