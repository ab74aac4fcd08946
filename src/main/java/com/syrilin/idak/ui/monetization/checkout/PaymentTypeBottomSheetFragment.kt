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
 * These keys must match between newInstance and onCreate.
 */
private const val ARG_PAYMENT_RECEIPT = "payment_receipt"
private const val ARG_PRICE = "payment_price"

class PaymentTypeBottomSheetFragment : RoundedBottomSheetDialogFragment() {

    private var argParam1: PaymentRequest? = null
    private var argParam2: Double = 0.0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, argParam1 stays null and argParam2 stays 0.0. The payment buttons' !!
        // would then throw.
        arguments?.let {
            argParam1 = requireArguments().getParcelable(ARG_PAYMENT_RECEIPT)
            argParam2 = requireArguments().getDouble(ARG_PRICE)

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

        requireView().findViewById<ImageView>(R.id.btnClose).setOnClickListener {
            dismiss()
        }

        // The host must be a CheckOutCartActivity, or this cast throws ClassCastException.
        requireView().findViewById<CardView>(R.id.btnBankPayment).setOnClickListener {
            (requireActivity() as CheckOutCartActivity).bankPayment(argParam1!!, argParam2);
        }

        requireView().findViewById<CardView>(R.id.btnOnlinePayment).setOnClickListener {
            (requireActivity() as CheckOutCartActivity).onlinePayment(argParam1!!, argParam2);
        }
    }

    companion object {

        const val TAG = "paymentType"


        /**
         * Build the fragment here so both values live in the arguments Bundle, which the framework
         * restores when it recreates the fragment.
         */
        @JvmStatic
        fun newInstance(param1: PaymentRequest, param2: Double) =
            PaymentTypeBottomSheetFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(ARG_PAYMENT_RECEIPT, param1)
                    putDouble(ARG_PRICE, param2)
                }
            }
    }
}
