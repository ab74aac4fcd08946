// Stand-in for the PayHere SDK's result (lk.payhere.androidsdk): the SDK is not served here.
// PHMainActivity returns one under the extra "INTENT_EXTRA_RESULT".
package lk.payhere.androidsdk

import java.io.Serializable

/**
 * The outcome of a payment: [data] is a model.StatusResponse when [isSuccess].
 */
data class PHResponse<T>(val status: Int, val message: String?, val data: T?) : Serializable {

    val isSuccess: Boolean get() = status == STATUS_SUCCESS

    companion object {
        const val STATUS_SUCCESS = 1
        const val STATUS_ERROR = -1
    }
}
