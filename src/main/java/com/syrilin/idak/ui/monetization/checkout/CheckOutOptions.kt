/*
 * Holds listing info, checkout options and promo banners; they default to null or empty.
 */
package com.syrilin.idak.ui.monetization.checkout

data class CheckOutOptions(
    var listingInfo: ListingInfo? = null,
    var options: ArrayList<CheckoutOption> = ArrayList(),
    var banners: ArrayList<PromoBanner> = ArrayList()
)
