/*
 * Callbacks a filter screen uses on its host: apply, clear, close drawer, ready.
 */
package com.syrilin.idak.ui.filters

import com.syrilin.idak.model.ListingFilterModel

interface ListingFilter {
    fun applyFilters(filter: ListingFilterModel)
    fun clearFilter()
    fun closeNavDrawer()
    fun fragmentReady()
}
