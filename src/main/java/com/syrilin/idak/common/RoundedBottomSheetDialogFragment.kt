package com.syrilin.idak.common

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.syrilin.idak.R

/**
 * Base of the app's bottom sheets: a BottomSheetDialog with rounded top corners.
 */
open class RoundedBottomSheetDialogFragment : BottomSheetDialogFragment() {
    override fun getTheme(): Int = R.style.RoundedBottomSheetDialogTheme
}
