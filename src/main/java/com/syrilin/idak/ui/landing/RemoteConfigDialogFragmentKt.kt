@file:JvmName("RemoteConfigDialogFragmentKt")

package com.syrilin.idak.ui.landing

/**
 * Bundle key for the banner model. newInstance writes it and onCreate reads it.
 */
val ARG_DATA = "arg_data"
