package com.syrilin.idak.ui.listing

import com.syrilin.idak.model.SubCategory

/**
 * Maps a sub category to its upper-cased name.
 */
internal object ListingDetailsActivityPopulateListingData1 : Function1<SubCategory, String> {
    override fun invoke(subCategory: SubCategory): String {
        // A null name yields the text "null"; otherwise the name is upper-cased with the default
        // locale.
        return subCategory.name?.toUpperCase().toString()
    }
}
