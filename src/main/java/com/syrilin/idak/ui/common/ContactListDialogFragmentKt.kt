package com.syrilin.idak.ui.common

/**
 * Bundle key shared by newInstance and onViewCreated. Both must read and write this same constant.
 */
const val ARG_CONTACT_LIST = "CONTACT_LIST"
