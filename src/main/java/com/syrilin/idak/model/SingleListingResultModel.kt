package com.syrilin.idak.model

/**
 * One listing with the listings related to it.
 */
data class SingleListingResultModel(
    var listDetails: ListingDetails? = null,
    var relatedListings: List<Listing>? = null
)
