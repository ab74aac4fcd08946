/*
 * Names the start and end boundaries of morning and evening ranges.
 */
package com.syrilin.idak.ui.common

enum class TimeType {
    MorningStart,
    MorningEnd,
    EveningStart,
    EveningEnd
}
