/*
 * Three search kinds, each paired with a display label.
 */
package com.syrilin.idak.ui.search.newDesign

enum class SearchTypes(val type:String) {
    PROPERTY("Property"),
    SHARED("Shared Transport"),
    NONSHARED("Rent Transport")
}
