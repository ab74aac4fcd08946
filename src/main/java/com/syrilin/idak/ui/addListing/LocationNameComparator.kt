/*
 * Orders elements by the name_en of each AddressLocation; an element of any other type fails the
 * cast.
 */
package com.syrilin.idak.ui.addListing

import com.syrilin.idak.model.AddressLocation

import java.util.Comparator

class LocationNameComparator<T> : Comparator<T> {
    override fun compare(first: T, second: T): Int {
        return compareValues((first as AddressLocation).name_en, (second as AddressLocation).name_en)
    }
}
