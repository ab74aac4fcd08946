package com.syrilin.idak.ui.common

/**
 * Declares no constants, so there are no values to use.
 */
enum class SelectCategoryActivitype {
}
