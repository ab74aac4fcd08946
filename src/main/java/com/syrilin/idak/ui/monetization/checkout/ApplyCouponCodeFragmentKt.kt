@file:JvmName("ApplyCouponCodeFragmentKt")

package com.syrilin.idak.ui.monetization.checkout

/**
 * Bundle keys written by newInstance and read back in onCreate.
 */
const val ARG_RATE_CARDS = "RATE_CARDS"
const val ARG_LISTING_IDS = "LISTING_IDS"
const val ARG_TOTAL = "ARG_TOTAL"
