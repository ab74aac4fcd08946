package com.syrilin.idak.customviews.placePicker

/**
 * How the picker's map is drawn.
 */
enum class MapType {
    NORMAL
}
