/*
 * String constants for the Renew and Purchase view types.
 */
package com.syrilin.idak.ui.monetization.checkout

object ListingInfoViewType
{
    const val Renew = "Renew"
    const val Purchase = "Purchase"
}
