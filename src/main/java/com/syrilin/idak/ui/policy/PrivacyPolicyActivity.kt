package com.syrilin.idak.ui.policy

import com.syrilin.idak.R

/**
 * Static privacy policy screen, opened from the landing drawer: the terms screen with its own
 * title and text.
 */
class PrivacyPolicyActivity : TermsConditionsActivity() {
    override val titleRes = R.string.privacy_policy_title
    override val textRes = R.string.privacy_policy_text
}
