/*
 * Declares the enum ActivityType with the two constants HOME and CATEGORY.
 */
package com.syrilin.idak.ui.home

enum class ActivityType { HOME, CATEGORY}
