// Stand-in for the PayHere SDK's payment status (lk.payhere.androidsdk.model): the SDK is not served
// here. It is the data of a successful PHResponse, which CheckOutCartActivity sends on to the server.
package lk.payhere.androidsdk.model

import java.io.Serializable

/**
 * The gateway's record of a payment: its number, its signature and a message.
 */
data class StatusResponse(val paymentNo: Long, val sign: String?, val message: String) : Serializable
