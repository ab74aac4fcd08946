package com.syrilin.idak.model

/**
 * A boost bought for a listing. expiryData is a yyyy-MM-dd date.
 */
data class Boost(
    var boostType: BoostType? = null,
    var category: SubCategory? = null,
    var expiryData: String = ""
)
