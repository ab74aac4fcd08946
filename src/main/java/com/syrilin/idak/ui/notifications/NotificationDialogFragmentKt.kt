@file:JvmName("NotificationDialogFragmentKt")

package com.syrilin.idak.ui.notifications

/**
 * Arguments key for the item count passed to newInstance.
 */
const val ARG_ITEM_COUNT = "item_count"
