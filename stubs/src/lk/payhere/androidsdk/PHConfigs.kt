// Stand-in for the PayHere SDK's settings (lk.payhere.androidsdk): the SDK is not served here. Holds
// the gateway address that CheckOutCartActivity sets and PaymentMethodFragment reads; the billing
// stand-in PHMainActivity never connects to it.
package lk.payhere.androidsdk

object PHConfigs {
    /** The gateway address; PaymentMethodFragment treats the sandbox address as test mode. */
    @JvmField
    var BASE_URL = "https://sandbox.payhere.lk/pay/"

    @JvmStatic
    fun setBaseUrl(url: String) {
        BASE_URL = url
    }
}
