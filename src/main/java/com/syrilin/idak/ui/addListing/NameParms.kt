/*
 * Declares an enum with two constants, NAME and PLACE_ID.
 */
package com.syrilin.idak.ui.addListing

enum class NameParms{
    NAME,
    PLACE_ID
}
