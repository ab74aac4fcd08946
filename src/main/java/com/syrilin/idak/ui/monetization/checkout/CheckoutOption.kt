/*
 * Holds one checkout entry: its view type, category, rate card choices and current selection.
 */
package com.syrilin.idak.ui.monetization.checkout

import com.syrilin.idak.model.SubCategory

data class CheckoutOption(
    var viewType: Int,
    var category: SubCategory,
    var rateCardTypes: List<RateCardType>,
    var extendOptions: List<RateCard>,
    var selectedRateCard : RateCard?
)
