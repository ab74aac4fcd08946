// Stand-in for the PayHere SDK's payment request (lk.payhere.androidsdk.model): the SDK is not served
// here. CheckOutCartActivity fills one and passes it to PHMainActivity as "INTENT_EXTRA_DATA".
package lk.payhere.androidsdk.model

import java.io.Serializable

/**
 * What to charge, for which order, and who pays.
 */
class InitRequest : Serializable {
    var merchantId: String? = null
    var merchantSecret: String? = null
    var currency: String? = null
    var amount = 0.0
    var orderId: String? = null
    var itemsDescription: String? = null
    var custom1: String? = null
    var custom2: String? = null
    val customer = Customer()
}

class Customer : Serializable {
    var firstName: String? = null
    var lastName: String? = null
    var email: String? = null
    var phone: String? = null
    val address = Address()
}

class Address : Serializable {
    var address: String? = null
    var city: String? = null
    var country: String? = null
}
