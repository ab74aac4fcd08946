/*
 * Holds an optional list of Place values under results.
 */
package com.syrilin.idak.model

data class PlaceResult(var results: List<Place>? = null)
