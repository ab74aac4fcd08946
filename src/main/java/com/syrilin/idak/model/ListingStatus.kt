/*
 * Groups one listing with its currently active boosts and its boost history.
 */
package com.syrilin.idak.model

data class ListingStatus (
    var listing: Listing,
    var activeBoosts : List<Boost>,
    var boostHistory : List<Boost>
)
