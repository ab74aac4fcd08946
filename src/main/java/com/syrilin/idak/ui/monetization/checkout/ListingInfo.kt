/*
 * Groups a view type string, a job string and its rate cards.
 */
package com.syrilin.idak.ui.monetization.checkout

data class ListingInfo(
    var viewType : String,
    var job : String,
    var rateCard: ArrayList<RateCard>
)
