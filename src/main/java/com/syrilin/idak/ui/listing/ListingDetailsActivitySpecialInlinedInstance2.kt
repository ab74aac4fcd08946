package com.syrilin.idak.ui.listing

import com.syrilin.idak.ui.wishlist.WishListViewModelFactory
import org.kodein.di.TypeReference

/**
 * Subclassing keeps the generic argument at runtime, so Kodein can resolve
 * WishListViewModelFactory.
 */
class ListingDetailsActivitySpecialInlinedInstance2 : TypeReference<WishListViewModelFactory>()
