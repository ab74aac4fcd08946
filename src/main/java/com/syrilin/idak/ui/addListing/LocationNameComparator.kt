package com.syrilin.idak.ui.addListing

import com.syrilin.idak.model.AddressLocation

import java.util.Comparator

class LocationNameComparator<T> : Comparator<T> {
    override fun compare(o: T, o1: T): Int {
        // Both arguments must be AddressLocation or the cast throws; compareValues sorts null
        // name_en before any non-null name.
        return compareValues((o as AddressLocation).name_en, (o1 as AddressLocation).name_en)
    }
}
