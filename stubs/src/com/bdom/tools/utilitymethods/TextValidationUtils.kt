// Stand-in for TextValidationUtils of com.bdom.tools.utilitymethods: that utility library is not
// served by any registry here.
package com.bdom.tools.utilitymethods

import android.util.Patterns

object TextValidationUtils {
    /** True when the text, trimmed, is an e-mail address by Android's EMAIL_ADDRESS pattern. */
    fun isValidEmail(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()
}
