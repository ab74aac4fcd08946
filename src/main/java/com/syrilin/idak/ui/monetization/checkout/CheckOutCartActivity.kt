/*
 * Runs the checkout cart for one listing: it loads checkout options through MonetizationViewModel,
 * lists purchase or renew rate cards and boost category rows, and reprices the cart on every
 * selection change. calculatePrice merges the picked purchase card and the boost adapter's picked
 * cards into selectedRateCards and price, and the checkout button, coupon screen and payment calls
 * all read those fields. The checkout button opens CheckOutBottomBarFragment. The public
 * initPayment sends the cart to the view model, whose reply either opens
 * PaymentTypeBottomSheetFragment or completes the payment at once. onlinePayment and bankPayment
 * launch the gateway or the bank screen, and onActivityResult routes the three result codes back
 * into the view model or closes the screen.
 */
package com.syrilin.idak.ui.monetization.checkout

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.syrilin.idak.R
import com.syrilin.idak.changeVisibility
import com.syrilin.idak.common.Helpers
import com.syrilin.idak.common.RoundedBottomSheetDialogFragment
import com.syrilin.idak.common.SessionManager
import com.syrilin.idak.common.ToastUtils
import com.syrilin.idak.model.ApplyCouponCodeResult
import com.syrilin.idak.model.Listing
import com.syrilin.idak.model.PaymentRequest
import com.syrilin.idak.roundTo
import com.syrilin.idak.ui.monetization.AddCouponCodeActivity
import com.syrilin.idak.ui.monetization.MonetizationViewModel
import com.syrilin.idak.ui.monetization.MonetizatonModelFactory
import com.syrilin.idak.ui.myListings.ListingStatusActivity
import com.bdom.tools.utilitymethods.ScreenUtils
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.gson.Gson

import java.io.Serializable

import kotlinx.android.synthetic.main.activity_check_out_cart.*

import lk.payhere.androidsdk.PHConfigs
import lk.payhere.androidsdk.PHMainActivity
import lk.payhere.androidsdk.PHResponse
import lk.payhere.androidsdk.model.InitRequest
import lk.payhere.androidsdk.model.StatusResponse

import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance

class CheckOutCartActivity : AppCompatActivity(), KodeinAware {
    override val kodein: Kodein by closestKodein()
    private val monetizatonModelFactory: MonetizatonModelFactory by instance()
    private val sessionManager: SessionManager by instance()
    /**
     * PAYHERE_REQUEST, ADD_COUPON_REQUEST and BANK_PAYMENT_REQUEST are distinct request codes, and
     * onActivityResult tells the three returning screens apart by them.
     */
    val PAYHERE_REQUEST = 11010
    val ADD_COUPON_REQUEST = 11011
    val TAG = "CheckOutCartActivity"
    private lateinit var viewModel: MonetizationViewModel
    private lateinit var promoBannerAdapter: PromoBannerAdapter
    private lateinit var boostOptionsAdapter: BoostOptionsAdapter
    private lateinit var purchaseRenewOptionsAdapter: PurchaseOrRenewOptionsAdapter
    /**
     * Rows shown in rvBoostCategories. The list is changed in place and handed to submitList again
     * after each change.
     */
    private val addedBoostOptions = ArrayList<CheckoutOption>()
    private lateinit var firebaseUser: FirebaseUser
    private lateinit var listing: Listing
    /**
     * Set by populateCheckOutOptions. While it is null, the purchase callback treats the view type
     * as not "Purchase".
     */
    private var checkoutOption: CheckOutOptions? = null
    /**
     * Latest reply from initPayment. Its _id is the payment id that completePayment needs after
     * the gateway returns.
     */
    private var paymentLog: PaymentRequest? = null
    /**
     * Rebuilt from scratch on every calculatePrice call, with purchase cards first and then boost
     * cards.
     */
    private val selectedRateCards = ArrayList<RateCard>()
    /**
     * Holds at most one card, because the purchase callback clears the list before adding.
     */
    private val selectedPurchasedRateCards = ArrayList<RateCard>()
    /**
     * The cart total after calculatePrice. initPayment lowers it by the coupon discount.
     */
    private var price = 0.0
    val BANK_PAYMENT_REQUEST = 189
    private var isFromListingStatus = false
    /**
     * Only assigned here, so initPayment and completePayment always send this value.
     */
    private var selectedPaymentType = "online_payment"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_check_out_cart)
        setTitle(getString(R.string.checkout))
        Helpers.changeSupportActionHomeButton(
            this,
            supportActionBar!!
        )

        // The factory comes from Kodein. The view model must exist before initObservables
        // subscribes to it.
        viewModel = ViewModelProvider(
            this,
            monetizatonModelFactory
        )[MonetizationViewModel::class.java]

        // Throws if nobody is signed in, so the screen can only be opened for a signed-in user.
        firebaseUser = FirebaseAuth.getInstance().currentUser!!

        // The "data" extra must carry a Listing, or the !! throws here.
        listing = intent.getParcelableExtra("data")!!

        // True when opened from the listing status page. paymentDone then goes back instead of
        // opening ListingStatusActivity.
        isFromListingStatus = intent.getBooleanExtra("title1",false)

        // The order matters: the adapters built in initUi must exist before loadCheckOutOptions,
        // issued last, delivers data to populateCheckOutOptions.
        initStatusBar()
        initListeners()
        initObservables()
        initUi()

        viewModel.loadCheckOutOptions(listing._id, FirebaseAuth.getInstance().currentUser?.uid!!)


    }

    private fun initUi() {
        // Picking another category in a boost row first drops the row and reprices without it. It
        // then puts the picked option in at the same index with every extend and rate-card choice
        // cleared, so the row stays in the cart in its reset state.
        boostOptionsAdapter = BoostOptionsAdapter({ option, index -> // when a category is picked
            addedBoostOptions.removeAt(index)
            boostOptionsAdapter.submitList(addedBoostOptions)
            boostOptionsAdapter.notifyDataSetChanged()
            // This reprices while the old row is out of the list, so its picked rate cards leave
            // the total. The row that comes back has nothing selected, so the total stays as
            // computed here.
            calculatePrice()
            // Reset all the child options
            addedBoostOptions.add(index, option)
            addedBoostOptions[index].extendOptions.forEach { it.selected = false }
            addedBoostOptions[index].rateCardTypes.forEach {
                it.rateCardOptions.forEach { it -> it.selected = false }
            }
            boostOptionsAdapter.submitList(addedBoostOptions)
            boostOptionsAdapter.notifyDataSetChanged()
        }, { option, rateCard ->  // when a rate card is selected
            var hasTopUp = false
            var hasFeature = false
            boostOptionsAdapter.getSelectedRateCards().forEach {
                val type = it.boostingType?.type
                if (type == "TopUp") {
                    hasTopUp = true
                }
                if (type=="Feature") {
                    hasFeature = true
                }
            }
            // cant select both sub options for multiple category
            if (rateCard.boostingType?.type == "TopUp" && hasFeature) {
                val index = addedBoostOptions.indexOf(option)
                addedBoostOptions[index].extendOptions.forEach { it.selected = false }
                addedBoostOptions[index].rateCardTypes.forEach {
                    it.rateCardOptions.forEach { it -> it.selected = false }
                }
                // A conflicting pick clears the whole option, including selectedRateCard, and
                // the cart is repriced without it.
                addedBoostOptions[index].selectedRateCard = null
                boostOptionsAdapter.submitList(addedBoostOptions)
                boostOptionsAdapter.notifyDataSetChanged()
                calculatePrice()
            } else if (rateCard.boostingType?.type == "Feature" && hasTopUp) {
                val index = addedBoostOptions.indexOf(option)
                addedBoostOptions[index].extendOptions.forEach { it.selected = false }
                addedBoostOptions[index].rateCardTypes.forEach {
                    it.rateCardOptions.forEach { it -> it.selected = false }
                }
                addedBoostOptions[index].selectedRateCard = null
                boostOptionsAdapter.submitList(addedBoostOptions)
                boostOptionsAdapter.notifyDataSetChanged()
                calculatePrice()
            } else {
                calculatePrice()
            }
        })
        rvBoostCategories.layoutManager = LinearLayoutManager(this)
        rvBoostCategories.adapter = boostOptionsAdapter

        // Setup image slider
        val layoutParams = bannerViewPager.layoutParams
        // The banner height is 9/16 of the screen width, with integer division done first: a width
        // of 1080 gives 1080 / 16 = 67, then 67 * 9 = 603.
        layoutParams.height = ScreenUtils.screenWidth / 16 * 9
        bannerViewPager.layoutParams = layoutParams
        promoBannerAdapter = PromoBannerAdapter {
            startActivity(Intent(this, PromoBannerDescActivity::class.java).putExtra("data", it))
        }
        bannerViewPager.adapter = promoBannerAdapter

        // In a "Purchase" view the tapped card is always kept selected, so one purchase card stays
        // in the cart. In a renew view a tap can deselect it, which empties
        // selectedPurchasedRateCards, so renewing is optional. `it.selected!!` throws if selected
        // is null.
        purchaseRenewOptionsAdapter = PurchaseOrRenewOptionsAdapter ({
            selectedPurchasedRateCards.clear()
            selectedPurchasedRateCards.add(it)
            val type = checkoutOption?.listingInfo?.viewType
            if (type == "Purchase") {
                purchaseRenewOptionsAdapter.resetRateCards(it, true)
            } else {
                if (it.selected == false) {
                    selectedPurchasedRateCards.clear()
                }
                purchaseRenewOptionsAdapter.resetRateCards(it, it.selected!!)
            }
            calculatePrice()
        })
        rvPurchaseOptions.layoutManager = LinearLayoutManager(this)
        rvPurchaseOptions.adapter = purchaseRenewOptionsAdapter

        // Checkout starts grey. calculatePrice switches it to the active colour once the rules for
        // proceeding hold.
        txtCheckout.setTextColor(ContextCompat.getColor(this, R.color.inactive_text_color))
    }

    private fun initListeners() {
        btnCheckout.setOnClickListener {
            // Reprice first, so price and selectedRateCards reflect the current selections before
            // they are checked and passed on.
            calculatePrice()

            // A listing in "PendingPayment" needs a purchase card and a total of at least 50.
            // Other listings only need the 50. For example, a pending listing with boosts worth
            // 200 but no purchase card gets the warning toast.
            if (listing.status == "PendingPayment") {
                if (selectedPurchasedRateCards.size > 0) {
                    if (price >= 50) {
                        // The sheet receives the selectedRateCards list and price as they stand
                        // after the repricing above.
                        CheckOutBottomBarFragment.newInstance(
                            selectedRateCards,
                            listing._id,
                            price
                        ).show(
                            supportFragmentManager,
                            "CHECKOUT_BOTTOM_BAR"
                        )
                    } else {
                        ToastUtils.showToast(
                            this@CheckOutCartActivity,
                            getString(R.string.checkout_proceed_validation),
                            ToastUtils.TYPES.WARNING
                        )
                    }
                } else {
                    ToastUtils.showToast(
                        this@CheckOutCartActivity,
                        getString(R.string.checkout_proceed_validation),
                        ToastUtils.TYPES.WARNING
                    )
                }
            } else {
                if (price >= 50) {
                    CheckOutBottomBarFragment.newInstance(
                        selectedRateCards,
                        listing._id,
                        price
                    ).show(
                        supportFragmentManager,
                        "CHECKOUT_BOTTOM_BAR"
                    )
                } else {
                    ToastUtils.showToast(
                        this@CheckOutCartActivity,
                        getString(R.string.checkout_proceed_validation),
                        ToastUtils.TYPES.WARNING
                    )
                }

            }

        }

        // Add coupon code button listener
        btnAddCouponCode.setOnClickListener {
            val intent = Intent(this, AddCouponCodeActivity::class.java)
            // Sends the ids of the cards from the last calculatePrice, along with the listing id.
            // The result returns under ADD_COUPON_REQUEST.
            val rateCardIds = ArrayList<String?>()
            selectedRateCards.forEach {
                rateCardIds.add(it._id)
            }
            intent.putExtra("data", rateCardIds as Serializable)
            intent.putExtra("ListingId", listing._id)
            startActivityForResult(intent, ADD_COUPON_REQUEST)
        }
    }

    /**
     * Closes both bottom sheets by their tags, then starts the gateway with the payment request
     * id. The price parameter shadows the field, and `_id!!` throws if the receipt has no id.
     */
    fun onlinePayment(payReceipt: PaymentRequest, price: Double){
        (supportFragmentManager.findFragmentByTag("paymentType") as RoundedBottomSheetDialogFragment?)?.dismiss()
        (supportFragmentManager.findFragmentByTag("CHECKOUT_BOTTOM_BAR") as RoundedBottomSheetDialogFragment?)?.dismiss()
        startPayment(payReceipt._id!!, price)
    }

    /**
     * Closes both sheets and opens BankPaymentActivity with the listing id, payment request id and
     * price. A RESULT_OK from it closes this screen in onActivityResult.
     */
    fun bankPayment(payReceipt: PaymentRequest, price: Double) {
        (supportFragmentManager.findFragmentByTag("paymentType") as RoundedBottomSheetDialogFragment?)?.dismiss()
        (supportFragmentManager.findFragmentByTag("CHECKOUT_BOTTOM_BAR") as RoundedBottomSheetDialogFragment?)?.dismiss()
        val intent = Intent(this, BankPaymentActivity::class.java)
        intent.putExtra("ListingId", payReceipt.listingId)
        intent.putExtra("paymentReqId", payReceipt._id)
        intent.putExtra("price",price)
        startActivityForResult(intent, BANK_PAYMENT_REQUEST)
    }

    /**
     * calculatePrice resets price to the undiscounted total, so the discount is subtracted exactly
     * once per call. For example, a total of 500 with a discount of 100 sends 400. A missing
     * discountedValue takes nothing off, and the subtracted price is not rounded again.
     */
    fun initPayment(applyCouponCodeResult: ApplyCouponCodeResult?) {
        calculatePrice()
        // The coupon from the checkout sheet, else the one from AddCouponCodeActivity. It is kept
        // so that the code sent with the payment matches the discount taken off here.
        val coupon = applyCouponCodeResult ?: viewModel.getAppliedCouponCode()
        viewModel.setAppliedCouponCode(coupon)
        // Reapply coupon code discount to the final payment amount
        if (coupon != null) {
            price -= coupon.discountedValue ?: 0.0
        }

        // Sends selectedRateCards as just rebuilt and the price net of any coupon. The reply
        // arrives on initPaymentRequestObservable.
        viewModel.initPayment(
            listing._id,
            firebaseUser.uid,
            selectedRateCards,
            viewModel.getAppliedCouponCode()?.code,
            price,
            selectedPaymentType
        )
    }

    /** The coupon from AddCouponCodeActivity, which initPayment takes off if the sheet has none. */
    fun appliedCoupon() = viewModel.getAppliedCouponCode()

    private fun initObservables() {
        // Every options result goes through populateCheckOutOptions.
        viewModel.checkOutOptionsObservable.observe(this) {
            populateCheckOutOptions(it)
        }

        // paymentLog is stored first because both the gateway result and the skip path below need
        // its _id.
        viewModel.initPaymentRequestObservable.observe(this) {
            paymentLog = it
            if (it.shouldOpenPaymentGateway) {
                (supportFragmentManager.findFragmentByTag("CHECKOUT_BOTTOM_BAR") as CheckOutBottomBarFragment?)?.showCheckoutLoading(
                    false
                )
                // The sheet gets the price field, which already has the coupon taken off. Its
                // "paymentType" tag is the one onlinePayment and bankPayment dismiss.
                val sheetFrag = PaymentTypeBottomSheetFragment.newInstance(it,price)
                sheetFrag.show(supportFragmentManager, "paymentType")
            } else {
                // When no gateway is needed, the payment is completed at once with no gateway
                // fields and the message "Payment Skipped". If the request has no _id, nothing is
                // sent.
                paymentLog?.let { payReq ->
                    payReq._id?.let { paymentId ->
                        viewModel.completePayment(
                            paymentId,
                            null,
                            null,
                            null,
                            "Payment Skipped",
                            listing._id,
                            selectedRateCards,
                            viewModel.getAppliedCouponCode()?.code,
                            selectedPaymentType
                        )
                    }
                }
            }
        }

        // On completion the checkout sheet's spinner stops, the sheet closes, and paymentDone
        // leaves the screen.
        viewModel.paymentCompleteObservable.observe(this) {
            (supportFragmentManager.findFragmentByTag("CHECKOUT_BOTTOM_BAR") as CheckOutBottomBarFragment?)?.showCheckoutLoading(
                false
            )
            (supportFragmentManager.findFragmentByTag("CHECKOUT_BOTTOM_BAR") as CheckOutBottomBarFragment?)?.dismiss()
            paymentDone()
        }

        // Shows the message and stops the sheet's spinner. Any exception from that call is caught
        // and only printed, so the toast still appears.
        viewModel.errorMessage.observe(this) {
            Toast.makeText(this, it.message, Toast.LENGTH_SHORT).show()
            try {
                (supportFragmentManager.findFragmentByTag("CHECKOUT_BOTTOM_BAR") as CheckOutBottomBarFragment?)?.showCheckoutLoading(
                    false
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // The dialog text ends with the listing id in quotes. The empty lambda means pressing OK
        // does nothing further.
        viewModel.completeErrorMessage.observe(this) {
            Helpers.showOKDialogBox(
                this,
                getString(R.string.payment_error),
                getString(R.string.payment_error_message) + " '${listing._id}'"
            ) {}
        }

        viewModel.initialLoading.observe(this) {
            // Show loading when the checkout data is loading
            loadingOverlay.changeVisibility(it)
        }
    }

    /**
     * This action bar title is set after setTitle in onCreate.
     */
    private fun initStatusBar() {
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Checkout"
    }

    private fun populateCheckOutOptions(checkOutOptions: CheckOutOptions) {
        this.checkoutOption = checkOutOptions

        // Both "Purchase" and "Renew" feed the listing's rate cards to the purchase adapter. Any
        // other view type leaves that list empty. A matched viewType implies listingInfo is
        // non-null, so the !! holds.
        when (checkOutOptions.listingInfo?.viewType) {
            "Purchase" -> {
                txtMainActionType.text = "Purchase Listing"
                purchaseRenewOptionsAdapter.submitData(checkOutOptions.listingInfo!!.rateCard)
            }
            "Renew" -> {
                txtMainActionType.text = "Renew Listing"
                purchaseRenewOptionsAdapter.submitData(checkOutOptions.listingInfo!!.rateCard)
            }
            else -> {}
        }
        // Reprices before the boost rows are added, so this total covers only purchase cards.
        calculatePrice()
        // Add the category options (or the first option) into the cart
        if (!checkOutOptions.options.isNullOrEmpty()) {
            // Every option with viewType 0 enters the cart at once. If there are none, the first
            // option starts the cart alone. Only the viewType 0 items are then removed from
            // options, so in that fallback the first option stays among the category choices.
            val categoryItems = ArrayList<CheckoutOption>()
            checkOutOptions.options.forEach {
                if (it.viewType == 0) {
                    categoryItems.add(it)
                }
            }
            addedBoostOptions.addAll(categoryItems)
            if (addedBoostOptions.isEmpty()) {
                addedBoostOptions.add(checkOutOptions.options[0])
            }
            boostOptionsAdapter.submitList(addedBoostOptions)
            checkOutOptions.options.removeAll(categoryItems)
            boostOptionsAdapter.submitCategoryList(checkOutOptions.options)
        }
        // Hide the button when no option is left to add.
        if (checkOutOptions.options.none { it !in addedBoostOptions }) {
            btnAddAnotherBoost.visibility = View.GONE
        }

        // Each click strips cart rows from the options list, adds the first remaining option, and
        // hides the button when that was the last one. For example, with options [B, C] a click
        // adds B and, since the size is 2, keeps the button. The next click leaves [C], adds C and
        // hides the button.
        btnAddAnotherBoost.setOnClickListener {
            val items = checkOutOptions.options
            addedBoostOptions.forEach {
                items.remove(it)
            }
            if (items.isNotEmpty()) {
                addedBoostOptions.add(items[0])
                boostOptionsAdapter.submitList(addedBoostOptions)
            }
            if (items.size <= 1) {
                btnAddAnotherBoost.visibility = View.GONE
            }
        }

        // Load banners into the banner holder
        if (!checkOutOptions.banners.isNullOrEmpty()) {
            promoBannerAdapter.submitData(checkOutOptions.banners)
        } else {
            bannerViewPager.visibility = View.GONE
        }
        circleIndicator.setViewPager(bannerViewPager)
    }

    /**
     * From the listing status page this goes back through onBackPressed. Otherwise it opens
     * ListingStatusActivity for this listing and finishes.
     */
    private fun paymentDone() {
        if (isFromListingStatus){
            onBackPressed()
        }else {
            // Listing status page
            val intent = Intent(this, ListingStatusActivity::class.java)
            intent.putExtra("data", listing._id)
            startActivity(intent)
            finish()
        }

    }

    /**
     * Sums every selected card, shows the unrounded sum in txtTotal, then stores it through
     * roundTo(2), with non-positive sums stored as 0. The checkout colour follows the same rules
     * as the button. For example, cards of 30 and 15 make 45, which is under 50, so the colour is
     * inactive. 60 on a "PendingPayment" listing stays inactive until a purchase card is chosen.
     */
    private fun calculatePrice() {
        var totalPrice = 0.0
        selectedRateCards.clear()
        selectedRateCards.addAll(selectedPurchasedRateCards)
        selectedRateCards.addAll(boostOptionsAdapter.getSelectedRateCards())
        selectedRateCards.forEach {
            totalPrice += it.price
        }
        price = totalPrice
        txtTotal.text = Helpers.formatCurrencyToLKR(totalPrice)
        price = if (price > 0) price.roundTo(2) else 0.0

        /*
         * Minimum fee is limited to 50 rupees
         */
        if (price >= 50) {

            /*
             * Check any purchase rate card is selected, to activate the checkout button color
             */

            if (listing.status == "PendingPayment") {
                if (selectedPurchasedRateCards.size > 0) {
                    txtCheckout.setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.active_text_color
                        )
                    )
                } else {
                    txtCheckout.setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.inactive_text_color
                        )
                    )
                }
            } else {
                txtCheckout.setTextColor(ContextCompat.getColor(this, R.color.active_text_color))
            }
        } else {
            txtCheckout.setTextColor(ContextCompat.getColor(this, R.color.inactive_text_color))
        }
    }

    /**
     * Builds the gateway request. The amount is the price passed in, and orderId is the payment
     * request id, which onActivityResult matches back through paymentLog.
     */
    private fun startPayment(paymentId: String, price: Double) {
        val initRequest = InitRequest()
        initRequest.merchantId = "YOUR_MERCHANT_ID"       // Your Merchant PayHere ID
        initRequest.merchantSecret = "YOUR_MERCHANT_SECRET"
        initRequest.currency = "LKR"             // Currency code LKR/USD/GBP/EUR/AUD
        initRequest.amount = price             // Final Amount to be charged
        initRequest.orderId = paymentId        // Unique Reference ID
        initRequest.itemsDescription = listing.title          // Item description title
        initRequest.custom1 = "Payment For iDak Listing"
        initRequest.custom2 = "Payment made through android app"
        initRequest.customer.firstName = firebaseUser.displayName
        initRequest.customer.lastName = ""
        initRequest.customer.email = firebaseUser.email ?: ""
        initRequest.customer.phone = sessionManager.userSession?.phoneNumber ?: ""
        initRequest.customer.address.address =
            listing.address?.apartment_number ?: (" " + listing.address?.street) ?: ""
        initRequest.customer.address.city = listing.address?.city ?: ""
        initRequest.customer.address.country = "Sri Lanka"

        // The request travels as a serializable extra. The base URL is set before launch, and the
        // result comes back under PAYHERE_REQUEST.
        val intent = Intent(this, PHMainActivity::class.java)
        intent.putExtra("INTENT_EXTRA_DATA", initRequest as Serializable)
        PHConfigs.setBaseUrl(
            "https://www.payhere.lk/pay/"
        )
        startActivityForResult(intent, PAYHERE_REQUEST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PAYHERE_REQUEST) {
            if (data != null && data.hasExtra("INTENT_EXTRA_RESULT")) {
                // Only a result carrying this extra is handled. Otherwise the gateway return is
                // ignored.
                val response = data.getSerializableExtra("INTENT_EXTRA_RESULT") as PHResponse<*>?
                if (resultCode == RESULT_OK) {
                    if (response != null) {
                        if (response.isSuccess) {
                            // On success the status data is logged as JSON and forwarded to the
                            // server.
                            val data = response.data as StatusResponse
                            val gson = Gson()
                            Log.d(
                                "payhere",
                                gson.toJson(data, StatusResponse::class.java)
                            )
                            // The payment request id fills both the first and fourth arguments,
                            // with the gateway's sign, payment number and message in between. With
                            // no paymentLog nothing is sent.
                            val paymentId = paymentLog?._id
                            paymentId?.let {
                                // Request server to complete the payment
                                viewModel.completePayment(
                                    it,
                                    data.sign,
                                    data.paymentNo,
                                    it,
                                    data.message,
                                    listing._id,
                                    selectedRateCards,
                                    viewModel.getAppliedCouponCode()?.code,
                                    selectedPaymentType
                                )
                            }
                        } else {
                            // A failed gateway response is only logged. The user sees nothing and
                            // the cart stays open.
                            Log.d(
                                TAG,
                                "Result:${response}"
                            )
                        }
                    } else {
                        Log.d(TAG, "Result: no response")
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    // Cancelling the gateway is likewise only logged.
                    Log.d(TAG, "User canceled the request")
                }
            }
        } else if (requestCode == ADD_COUPON_REQUEST) {
            // A valid coupon from AddCouponCodeActivity is kept for initPayment.
            if (resultCode == RESULT_OK) {
                // The coupon is stored in the view model, and initPayment uses it when the
                // checkout sheet passes none.
                viewModel.setAppliedCouponCode(data?.extras?.get("data") as ApplyCouponCodeResult?)
            }
        } else if (requestCode == BANK_PAYMENT_REQUEST) {
            // A completed bank payment closes this screen.
            if (resultCode == RESULT_OK) {
                onBackPressed()
            }
        }
    }

    /**
     * Every exit through here reports RESULT_CANCELED, including the exits after a completed
     * payment.
     */
    override fun onBackPressed() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    /**
     * The home arrow runs onBackPressed, and the item still goes on to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
}
