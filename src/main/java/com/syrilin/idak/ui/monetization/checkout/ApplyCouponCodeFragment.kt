/*
 * Collects an optional coupon code in a bottom sheet before checkout payment starts. newInstance
 * packs rate card IDs, a listing ID and a total into the arguments bundle, and onCreate reads them
 * back. A blank field passes null straight to the host activity; otherwise the view model
 * validates the code. Observers on the view model's loading, result and error streams then toggle
 * the controls, show a rejection, or dismiss and start payment.
 */
package com.syrilin.idak.ui.monetization.checkout

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.syrilin.idak.changeVisibility
import com.syrilin.idak.R
import com.syrilin.idak.common.Helpers
import com.syrilin.idak.common.RoundedBottomSheetDialogFragment
import com.syrilin.idak.common.ToastUtils
import com.syrilin.idak.model.ApplyCouponCodeResult
import com.syrilin.idak.ui.monetization.MonetizationViewModel
import com.syrilin.idak.ui.monetization.MonetizatonModelFactory
import com.google.firebase.auth.FirebaseAuth

import kotlinx.android.synthetic.main.fragment_apply_coupon_code.*

import org.kodein.di.KodeinAware
import org.kodein.di.android.x.closestKodein
import org.kodein.di.generic.instance

/**
 * Bundle keys shared by newInstance and onCreate, so both sides must use the same constants.
 */
const val ARG_RATE_CARDS = "RATE_CARDS"
const val ARG_LISTING_IDS = "LISTING_IDS"
const val ARG_TOTAL = "ARG_TOTAL"

class ApplyCouponCodeFragment : RoundedBottomSheetDialogFragment(), KodeinAware {
    override val kodein by closestKodein()
    private val viewModelFactory: MonetizatonModelFactory by instance()
    private lateinit var viewModel: MonetizationViewModel
    private lateinit var rateCardList: List<String>
    private lateinit var listingId: String
    private var total: Double = 0.0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With !!, creating the fragment without newInstance's arguments throws here.
        rateCardList = arguments?.getStringArrayList(ARG_RATE_CARDS)!!
        listingId = arguments?.getString(ARG_LISTING_IDS)!!
        total = arguments?.getDouble(ARG_TOTAL)!!
    }
    companion object {
        @JvmStatic
        fun newInstance(rateCardList: ArrayList<String>, listingId: String, total: Double) =
            ApplyCouponCodeFragment().apply {
                arguments = Bundle().apply {
                    putStringArrayList(ARG_RATE_CARDS, rateCardList)
                    putString(ARG_LISTING_IDS, listingId)
                    putDouble(ARG_TOTAL, total)
                }
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_apply_coupon_code,
            container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to this fragment, so the observers below see only this sheet's requests.
        viewModel = ViewModelProvider(this, viewModelFactory)
            .get(MonetizationViewModel::class.java)

        btnClose.setOnClickListener {
            dismiss()
        }

        btnNext.setOnClickListener {
            // Whitespace-only input counts as no coupon, so payment starts with a null result.
            val isCouponApplied = etCouponCode.text.toString().isNotBlank()
            if (isCouponApplied) {
                // A signed-in Firebase user is required; with none, the !! on uid throws.
                viewModel.applyCouponCode(
                    etCouponCode.text.toString(), rateCardList, listingId,
                    FirebaseAuth.getInstance().currentUser?.uid!!
                )
            } else {
                next(null)
            }
        }
        txtTotal.text = Helpers.formatCurrencyToLKR(total)

        setUpObservables()
    }

    /**
     * Dismisses, then hands the result or null to the host, which must be a CheckOutCartActivity
     * or the cast throws.
     */
    private fun next(applyCouponCodeResult: ApplyCouponCodeResult?) {
        dismiss()
        (requireActivity() as CheckOutCartActivity).initPayment(applyCouponCodeResult)
    }

    private fun setUpObservables() {
        // While loading, next is hidden and input disabled so a second request cannot start
        // mid-validation.
        viewModel.initialLoading.observe(this, Observer {
            if (it) {
                btnNext.visibility = View.INVISIBLE
                etCouponCode.isEnabled = false
            } else {
                btnNext.visibility = View.VISIBLE
                etCouponCode.isEnabled = true
            }

            progressIndicator.changeVisibility(it)
        })

        // A valid result closes the sheet and proceeds; an invalid one keeps it open with the
        // returned message.
        viewModel.couponCodeObserver.observe(this, Observer {
            if (it.valid) {
                txtError.visibility = View.GONE
                next(it)
            } else {
                txtError.visibility = View.VISIBLE
                txtError.text = it.message
            }
        })

        // The emitted error is ignored and a fixed fallback string is shown instead.
        viewModel.errorMessage.observe(this, Observer {
            ToastUtils.showToast(requireContext(), getString(R.string.fallback_error), ToastUtils.TYPES.ERROR)
        })
    }
}
