/*
 * Shows a bottom-sheet checkout summary for a listing's rate cards and hands payment to the host
 * CheckOutCartActivity. onCreate reads the cards, listing id and total from the arguments set by
 * newInstance. onViewCreated then lists the cards that are neither Purchase nor Renew, shows the
 * listing fee, subtotal, discount and total, and wires up listeners. A coupon entered in the
 * dialog goes to viewModel.applyCouponCode; its result comes back through couponCodeObserver into
 * calculateDiscount. Checkout proceeds only after the terms box is ticked, and the host activity
 * must be a CheckOutCartActivity, since it is cast to one.
 */
package com.syrilin.idak.ui.monetization.checkout

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.syrilin.idak.R
import com.syrilin.idak.changeVisibility
import com.syrilin.idak.common.Helpers
import com.syrilin.idak.common.RoundedBottomSheetDialogFragment
import com.syrilin.idak.common.ToastUtils
import com.syrilin.idak.model.ApplyCouponCodeResult
import com.syrilin.idak.ui.monetization.MonetizationViewModel
import com.syrilin.idak.ui.monetization.MonetizatonModelFactory
import com.syrilin.idak.ui.policy.TermsConditionsActivity

import com.google.firebase.auth.FirebaseAuth

import org.kodein.di.KodeinAware
import org.kodein.di.android.x.closestKodein
import org.kodein.di.generic.instance

class CheckOutBottomBarFragment: RoundedBottomSheetDialogFragment(), KodeinAware {
    override val kodein by closestKodein()
    private val viewModelFactory: MonetizatonModelFactory by instance()

    /**
     * Set by showCheckoutLoading: false while payment is starting, true once the label is
     * restored.
     */
    private var isCheckoutButtonEnabled = false

    lateinit var rateCardList: List<RateCard>
    lateinit var viewModel: MonetizationViewModel
    private lateinit var checkoutRateCardAdapter: CheckoutRateCardAdapter
    lateinit var listingId: String
    /**
     * Holds the last value given to calculateDiscount; each call replaces it rather than adding to
     * it.
     */
    private var discount: Double = 0.0
    private var total: Double = 0.0
    /**
     * Mirrors the terms checkbox; proceed clicks are ignored while it is false.
     */
    private var isTermsCondition = false
    /**
     * Holds the last coupon result that carried a discount, cleared on a failed coupon, and passed
     * to initPayment on checkout.
     */
    private var applyCouponCodeResult: ApplyCouponCodeResult? = null

    companion object {
        const val TAG = "CHECKOUT_BOTTOM_BAR"

        @JvmStatic
        fun newInstance(rateCardList: ArrayList<RateCard>, listingId: String, total: Double) =
            CheckOutBottomBarFragment().apply {
                // These keys must match the ones read back in onCreate.
                arguments = Bundle().apply {
                    putParcelableArrayList("RATE_CARDS", rateCardList)
                    putString("LISTING_IDS", listingId)
                    putDouble("ARG_TOTAL",total)
                }
            }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The !! calls throw if the fragment was created without the arguments that newInstance
        // supplies.
        rateCardList = arguments?.getParcelableArrayList<RateCard>("RATE_CARDS")!!
        listingId = arguments?.getString("LISTING_IDS")!!
        total = arguments?.getDouble("ARG_TOTAL")!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_checkout_bottom_bar, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProvider(this, viewModelFactory)[MonetizationViewModel::class.java]

        checkoutRateCardAdapter = CheckoutRateCardAdapter()

        requireView().findViewById<RecyclerView>(R.id.rvRateCard).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rvRateCard).adapter = checkoutRateCardAdapter

        // With an empty list, no prices are filled in and the host activity's coupon discount is
        // not shown either.
        if (rateCardList.isNotEmpty())
            setCheckoutRatingPrice(rateCardList)

        // The checkout button starts grey and turns blue only when the terms box is ticked.
        requireView().findViewById<CardView>(R.id.btnProceedCheckout).setCardBackgroundColor(
            ContextCompat.getColor(requireContext(), R.color.inactive_text_color))

        setUpListeners()
        setUpObservable()
    }

    private fun setUpObservable() {
        // A result with a discountedValue updates the totals and is kept for payment; otherwise
        // the stored result is cleared and the message is shown as an error toast.
        viewModel.couponCodeObserver.observe(this, Observer {
            if (it.discountedValue != null){
                calculateDiscount(it.discountedValue!!)
                applyCouponCodeResult = it
            } else {
                applyCouponCodeResult = null
                ToastUtils.showToast(requireContext(),it.message.toString(), ToastUtils.TYPES.ERROR)
            }
        })

        // While initial loading runs, a progress bar and a click overlay cover the sheet.
        viewModel.initialLoading.observe(this, Observer {
            changeVisibility(requireView().findViewById(R.id.bottomBarProgressBar), it)
            changeVisibility(requireView().findViewById(R.id.clickOverlay), it)

        })
    }

    /**
     * Public so callers other than next can swap the checkout label and spinner back.
     */
    fun showCheckoutLoading(show: Boolean){
        if(show){
            changeVisibility(requireView().findViewById(R.id.txtCheckout), false)
            changeVisibility(requireView().findViewById(R.id.initPaymentProgressIndicator), true)
            isCheckoutButtonEnabled = false
        }
        else{
            changeVisibility(requireView().findViewById(R.id.txtCheckout), true)
            changeVisibility(requireView().findViewById(R.id.initPaymentProgressIndicator), false)
            isCheckoutButtonEnabled = true
        }
    }

    private fun setUpListeners(){
        requireView().findViewById<ImageView>(R.id.btnClose).setOnClickListener {
            dismiss()
        }

        // Only the stored flag and the button colour change here; the click listener on the button
        // reads the flag.
        requireView().findViewById<CheckBox>(R.id.chkBoxTermsCondition).setOnClickListener {
            if(requireView().findViewById<CheckBox>(R.id.chkBoxTermsCondition)?.isChecked == true){
                isTermsCondition = true
                requireView().findViewById<CardView>(R.id.btnProceedCheckout).setCardBackgroundColor(ContextCompat.getColor(requireContext(), R.color.appBlue))
            } else{
                isTermsCondition = false
                requireView().findViewById<CardView>(R.id.btnProceedCheckout).setCardBackgroundColor(ContextCompat.getColor(requireContext(), R.color.inactive_text_color))
            }
        }

        requireView().findViewById<TextView>(R.id.txtTermsNConditions).setOnClickListener {
            startActivity(Intent(requireContext(), TermsConditionsActivity::class.java))
        }

        requireView().findViewById<CardView>(R.id.btnProceedCheckout).setOnClickListener {
            if (isTermsCondition){
                next(applyCouponCodeResult)
            }
        }

        // An empty code is ignored; otherwise every rate card id is sent with the listing id, and
        // the !! on uid throws if no user is signed in.
        requireView().findViewById<TextView>(R.id.txtEnterBtn).setOnClickListener {
            Helpers.applyCouponCodeDialog(requireContext(), getString(R.string.coupon_code)){ couponCode ->
                if (couponCode.length > 0){
                    val listOfIds: MutableList<String> = mutableListOf()
                    for (rateCard in rateCardList) {
                        listOfIds.add(rateCard._id)
                    }
                    viewModel.applyCouponCode(couponCode, listOfIds, listingId,
                        FirebaseAuth.getInstance().currentUser?.uid!!)
                }
            }
        }

    }

    private fun setCheckoutRatingPrice(rateCardList: List<RateCard>) {
        // Purchase and Renew cards are left out of the list because they appear as the listing fee
        // line.
        val filteredList = rateCardList.filter {
            it.type != "Purchase" && it.type != "Renew"
        }
        // On an empty filtered list the adapter is left with whatever it held before.
        if (filteredList.isNotEmpty()) {
            checkoutRateCardAdapter.submitList(filteredList)
        }

        // The last Purchase or Renew card gives the listing fee
        val iterator = rateCardList.listIterator(rateCardList.size)
        var lastRateCard: RateCard? = null
        // Walking backwards picks the last match: for types [Purchase, Boost, Renew] the Renew
        // card wins and the label reads "Listing Fee (Renew):".
        while (iterator.hasPrevious()) {
            val rateCard = iterator.previous()
            if (rateCard.type == "Renew" || rateCard.type == "Purchase") {
                lastRateCard = rateCard
                break
            }
        }

        if (lastRateCard != null) {
            if (lastRateCard.type == "Renew") {
                requireView().findViewById<TextView>(R.id.txtViewRenewPrice).text = "Listing Fee (Renew):"
            } else {
                requireView().findViewById<TextView>(R.id.txtViewRenewPrice).text = "Listing Fee:"
            }
            requireView().findViewById<TextView>(R.id.txtRenewPrice).text = Helpers.formatCurrencyToLKR(lastRateCard.price)
        }
        // The subtotal sums every card, the listing fee card included.
        requireView().findViewById<TextView>(R.id.txtSubTotal).text = Helpers.formatCurrencyToLKR(rateCardList.sumOf { it.price })

        // A coupon taken on the Add Coupon Code screen is charged by initPayment, so it shows here.
        calculateDiscount((requireActivity() as CheckOutCartActivity).appliedCoupon()?.discountedValue ?: 0.0)

    }

    /**
     * The total is the sum of all card prices minus the discount: for prices 1000 and 500 with a
     * discount of 200, txtTotal shows 1300 formatted as LKR.
     */
    private fun calculateDiscount(discountValue: Double) {
        discount = discountValue
        requireView().findViewById<TextView>(R.id.txtDiscount).text = "(${Helpers.formatCurrencyToLKR(discount)})"
        requireView().findViewById<TextView>(R.id.txtTotal).text = Helpers.formatCurrencyToLKR(rateCardList.sumOf { it.price } - discount)

        // The button label copies the already formatted total text, so the two always match.
        requireView().findViewById<TextView>(R.id.txtCheckout).text = "Checkout (${requireView().findViewById<TextView>(R.id.txtTotal).text})"


    }

    /**
     * The spinner is shown before payment starts; this fragment never hides it again, so whoever
     * handles the outcome must call showCheckoutLoading(false).
     */
    private fun next(applyCouponCodeResult: ApplyCouponCodeResult?) {
        showCheckoutLoading(true)
        (requireActivity() as CheckOutCartActivity).initPayment(applyCouponCodeResult)
    }
}
