@file:JvmName("AddListingDialogFragmentKt")

package com.syrilin.idak.ui.addListing

/**
 * Bundle key that newInstance uses to store the item count.
 */
const val ARG_ITEM_COUNT = "item_count"
