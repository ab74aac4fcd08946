// Stand-in for the PayHere SDK's payment screen (lk.payhere.androidsdk): the SDK is not served here and
// no payment gateway can be reached. A billing stand-in: it shows PaymentMethodFragment, and whatever
// method is picked it answers unpaid (RESULT_CANCELED with a failed PHResponse). Only a test's own call
// that sets [PHMainActivity.testAnswer] makes it answer otherwise. Needs an <activity> entry in the manifest.
package lk.payhere.androidsdk

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import lk.payhere.androidsdk.fragment.PaymentMethodFragment
import lk.payhere.androidsdk.model.InitRequest

/**
 * Takes an InitRequest under "INTENT_EXTRA_DATA" and returns a PHResponse under "INTENT_EXTRA_RESULT".
 */
class PHMainActivity : AppCompatActivity() {

    /**
     * Implemented by the shown fragment: true lets the back key leave the payment screen.
     */
    interface OnActivityAction {
        fun onActivityBack(): Boolean
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent.getSerializableExtra(EXTRA_DATA) !is InitRequest) {
            finishWith(RESULT_CANCELED, PHResponse<Any>(PHResponse.STATUS_ERROR, "No payment request was given.", null))
            return
        }
        setContentView(FrameLayout(this).apply { id = R.id.ph_container })
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.ph_container, PaymentMethodFragment()).commit()
        }
    }

    /**
     * Called with the picked payment method. No gateway can take it here, so the payment is
     * answered unpaid, unless a test has set [testAnswer].
     */
    fun setPayDetailsView(method: String, title: String) {
        val answer = testAnswer
        if (answer != null) {
            finishWith(RESULT_OK, answer)
        } else {
            finishWith(RESULT_CANCELED, PHResponse<Any>(PHResponse.STATUS_ERROR, "No payment gateway is available: the $method payment ($title) was not made.", null))
        }
    }

    override fun onBackPressed() {
        val shown = supportFragmentManager.findFragmentById(R.id.ph_container)
        if (shown !is OnActivityAction || shown.onActivityBack()) {
            finishWith(RESULT_CANCELED, PHResponse<Any>(PHResponse.STATUS_ERROR, "The payment was canceled.", null))
        }
    }

    private fun finishWith(resultCode: Int, response: PHResponse<*>) {
        setResult(resultCode, Intent().putExtra(EXTRA_RESULT, response))
        finish()
    }

    companion object {
        private const val EXTRA_DATA = "INTENT_EXTRA_DATA"
        private const val EXTRA_RESULT = "INTENT_EXTRA_RESULT"

        /**
         * Only for tests: when a test's own code sets it, the next picked method is answered with
         * RESULT_OK and this response. Null (the default) answers every payment unpaid.
         */
        @JvmStatic
        var testAnswer: PHResponse<*>? = null
    }
}
