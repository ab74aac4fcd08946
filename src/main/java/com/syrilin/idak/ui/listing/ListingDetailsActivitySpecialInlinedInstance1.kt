package com.syrilin.idak.ui.listing

import org.kodein.di.TypeReference

/**
 * Subclassing keeps the generic argument at runtime, so Kodein can resolve
 * ListingViewModelFactory.
 */
class ListingDetailsActivitySpecialInlinedInstance1 : TypeReference<ListingViewModelFactory>()
