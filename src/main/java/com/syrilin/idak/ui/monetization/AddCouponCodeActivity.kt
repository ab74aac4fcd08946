/*
 * Lets the user enter a coupon code for a listing and returns the outcome to the screen that
 * started it. onCreate reads the rate card list and listing id from the intent and builds the view
 * model before setUpUi and setUpObservables run, because both use those fields. Tapping apply
 * checks the input locally and then asks the view model to apply the code. A valid coupon result
 * goes back with RESULT_OK before the screen closes. Invalid results and errors only show a toast
 * and leave the screen open.
 */
package com.syrilin.idak.ui.monetization

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.syrilin.idak.R
import com.syrilin.idak.changeVisibility
import com.syrilin.idak.common.Helpers
import com.bdom.tools.utilitymethods.KeyboardUtils
import com.google.firebase.auth.FirebaseAuth
import kotlinx.android.synthetic.main.activity_add_coupon_code.*
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance

class AddCouponCodeActivity : AppCompatActivity(), KodeinAware {


    /**
     * Resolved lazily through the kodein property below, so it is first read when the view model
     * is built in onCreate.
     */
    private val viewModelFactory: MonetizatonModelFactory by instance()

    private lateinit var viewModel: MonetizationViewModel

    override val kodein by closestKodein()

    private lateinit var rateCardList:List<String>

    private lateinit var listingId:String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_add_coupon_code)
        supportActionBar?.apply {
            setHomeButtonEnabled(true)
            setDisplayHomeAsUpEnabled(true)
        }
        setTitle("Add Coupon Code")
        Helpers.changeSupportActionHomeButton(this, supportActionBar!!)




        // Both extras are required: the !! operators throw if the caller leaves out "data" or
        // "ListingId".
        rateCardList = intent.getStringArrayListExtra("data")!!
        listingId = intent.getStringExtra("ListingId")!!

        /**
         * Setup ViewModel
         */
        viewModel = ViewModelProviders.of(this,viewModelFactory).get(MonetizationViewModel::class.java)

        setUpUi()
        setUpObservables()
    }

    private fun setUpUi(){
        btnApply.setOnClickListener {
            KeyboardUtils.hideKeyboard(this)
            // isBlank treats whitespace-only input such as "   " as empty, so it never reaches the
            // view model.
            if(etCode.text.toString().isBlank()){
                Toast.makeText(this,"Empty Code",Toast.LENGTH_SHORT).show()
            }
            else if(rateCardList.isEmpty()){
                Toast.makeText(this,"Empty Cart",Toast.LENGTH_SHORT).show()
            }
            else{
              // Needs a signed-in Firebase user; with none, the uid!! throws.
              viewModel.applyCouponCode(etCode.text.toString(),rateCardList,listingId,FirebaseAuth.getInstance().currentUser?.uid!!)
            }
        }
    }
    private fun setUpObservables(){
        // While loading is true the button is dimmed to 0.4 alpha and the progress bar is shown.
        // Both revert when loading turns false.
        viewModel.initialLoading.observe(this, Observer {

            if(it)
                btnApply.alpha = 0.4f
            else
                btnApply.alpha = 1f

            progressBar.changeVisibility(it)
        })

        viewModel.couponCodeObserver.observe(this, Observer {

            if(it.valid){

                val data = Intent()

                // The caller reads the coupon result under the same "data" key used for the
                // incoming rate card list.
                data.putExtra("data",it)

                setResult(Activity.RESULT_OK,data)

                finish()
            }else{
                Toast.makeText(this,it.message,Toast.LENGTH_SHORT).show()
            }
        })

        // The emitted error value is ignored; every error shows the same generic toast.
        viewModel.errorMessage.observe(this, Observer {
            Toast.makeText(this,"Error Occured",Toast.LENGTH_SHORT).show()
        })
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow goes through onBackPressed without setResult, so the caller gets Android's
        // default RESULT_CANCELED.
        if(item.itemId == android.R.id.home){
            onBackPressed()
        }
        return  super.onOptionsItemSelected(item)
    }
}
