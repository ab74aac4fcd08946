package com.syrilin.idak.model

/**
 * The visibility a listing has after a change (Constants.ListingVisibility type).
 */
data class ListingVisibilityChangeResult(var status: String? = null)
