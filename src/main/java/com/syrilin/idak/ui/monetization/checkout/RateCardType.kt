/*
 * Groups a named category, with its icon, and its available rate card options.
 */
package com.syrilin.idak.ui.monetization.checkout

data class RateCardType(
    var _id: String,
    var name: String,
    var icon: String,
    var rateCardOptions: List<RateCard>,
)
