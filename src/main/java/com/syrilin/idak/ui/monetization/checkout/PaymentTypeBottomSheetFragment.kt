/*
 * Bottom sheet that lets the user choose between bank and online payment for a PaymentRequest and
 * price. newInstance packs both into the fragment arguments, onCreate reads them back, and
 * onViewCreated wires the close button and the two payment buttons. Each payment button hands the
 * stored request and price to the hosting CheckOutCartActivity, so the sheet must be created
 * through newInstance and shown from that activity.
 */
package com.syrilin.idak.ui.monetization.checkout

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.cardview.widget.CardView

import com.syrilin.idak.R
import com.syrilin.idak.common.RoundedBottomSheetDialogFragment
import com.syrilin.idak.model.PaymentRequest

/**
 * Bundle keys shared by newInstance and onCreate; if they differ, the reads find nothing and give
 * null and 0.0.
 */
private const val ARG_PAYMENT_RECEIPT = "payment_receipt"
private const val ARG_PRICE = "payment_price"

class PaymentTypeBottomSheetFragment : RoundedBottomSheetDialogFragment() {

    private var paymentRequest: PaymentRequest? = null
    private var price: Double = 0.0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, paymentRequest stays null and price stays 0.0. The payment buttons' !!
        // would then throw.
        arguments?.let {
            paymentRequest = requireArguments().getParcelable(ARG_PAYMENT_RECEIPT)
            price = requireArguments().getDouble(ARG_PRICE)

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_payment_type_bottom_sheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Close only dismisses the sheet; no payment call is made.
        requireView().findViewById<ImageView>(R.id.btnClose).setOnClickListener {
            dismiss()
        }

        // The cast needs the host to be CheckOutCartActivity; under any other activity a tap
        // throws ClassCastException.
        requireView().findViewById<CardView>(R.id.btnBankPayment).setOnClickListener {
            (requireActivity() as CheckOutCartActivity).bankPayment(paymentRequest!!, price);
        }

        requireView().findViewById<CardView>(R.id.btnOnlinePayment).setOnClickListener {
            (requireActivity() as CheckOutCartActivity).onlinePayment(paymentRequest!!, price);
        }
    }

    companion object {

        const val TAG = "paymentType"


        @JvmStatic
        fun newInstance(paymentRequest: PaymentRequest, price: Double) =
            PaymentTypeBottomSheetFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(ARG_PAYMENT_RECEIPT, paymentRequest)
                    putDouble(ARG_PRICE, price)
                }
            }
    }
}
