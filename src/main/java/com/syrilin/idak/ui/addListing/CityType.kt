/*
 * Declares an enum with two constants, City and Postal.
 */
package com.syrilin.idak.ui.addListing

enum class CityType{
    City,
    Postal
}
