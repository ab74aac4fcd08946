package com.syrilin.idak.model

/**
 * The tags offered for one sub-category.
 */
data class ListingTagsByCategory(
    var name: String? = null,
    var tags: List<ListingTag>? = null
)
