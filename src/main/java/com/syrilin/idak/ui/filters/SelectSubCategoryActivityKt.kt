@file:JvmName("SelectSubCategoryActivityKt")

package com.syrilin.idak.ui.filters

/**
 * Extra keys written by newInstance and read back in onCreate.
 */
const val PARAM_MAIN_CATEGORY = "mainCategory"

const val PARAM_HAS_SELECTED_SUB_CATEGORY = "hasSelectedSubCategory"

const val PARAM_SELECTED_SUB_CATEGORY = "selectedSubCategory"
