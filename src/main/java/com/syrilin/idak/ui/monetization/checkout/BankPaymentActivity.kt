/*
 * Lets the user upload a photo of a bank payment slip for a listing's payment request, either
 * taken with the camera or picked from the gallery. onCreate reads the listing id, payment request
 * id and price from the launching intent, wires the click handlers, shows the price and subscribes
 * to the view model's LiveData. The chosen image comes back through onActivityResult as a Uri and
 * goes to uploadBankSlip on the view model. A success emission finishes the screen with RESULT_OK,
 * an error shows a toast, and the loading flag toggles isUploading, which blocks further taps
 * while an upload runs.
 */
package com.syrilin.idak.ui.monetization.checkout

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.syrilin.idak.R
import com.syrilin.idak.changeVisibility
import com.syrilin.idak.common.Helpers
import com.syrilin.idak.common.ToastUtils
import com.syrilin.idak.ui.monetization.MonetizationViewModel
import com.syrilin.idak.ui.monetization.MonetizatonModelFactory
import com.syrilin.idak.ui.policy.TermsConditionsActivity
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance

class BankPaymentActivity : AppCompatActivity(), KodeinAware {

    override val kodein: Kodein by closestKodein()
    /**
     * Set only by showLoading from the initialLoading observer; both click handlers check it so no
     * picker or terms screen opens mid-upload.
     */
    var isUploading = false;

    private val viewModelFactory: MonetizatonModelFactory by instance()
    private lateinit var viewModel: MonetizationViewModel

    private var listingId: String? = null
    private var paymentRequestId: String? = null
    private var price: Double? = null
    /**
     * These request codes tell the two image sources apart in onActivityResult, so they must
     * differ from each other.
     */
    private val ACTIVITY_SELECT_IMAGE = 101
    private val ACTIVITY_CAMERA_REQUEST = 214

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bank_payment)
        // The view model comes from the injected factory, so viewModelFactory must resolve from
        // the closest Kodein before this line runs.
        viewModel = ViewModelProvider(this, viewModelFactory).get(MonetizationViewModel::class.java)

        listingId = intent.getStringExtra("ListingId")
        paymentRequestId = intent.getStringExtra("paymentReqId")
        // A missing price extra yields 0.0 rather than null, so price!! in setUpUI cannot throw;
        // the two ids may be null and are unwrapped only at upload time.
        price = intent.getDoubleExtra("price", 0.0)

        setUpListeners()
        setUpUI()
        // setUpUI needs price already read from the intent, and the observers then drive the views
        // found by the listeners and UI setup.
        setUpObservable()
    }

    private fun setUpListeners(){
        findViewById<CardView>(R.id.btnUploadSlip).setOnClickListener {
            if(!isUploading){
                // The callback receives true for the camera and false for the gallery.
                Helpers.showGalleryCameraDialog(this) {
                    if(it){
                        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        startActivityForResult(takePictureIntent,ACTIVITY_CAMERA_REQUEST)
                    }else{
                        var intent = Intent();
                        intent.type = "image/*"
                        intent.action = Intent.ACTION_GET_CONTENT
                        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
                        startActivityForResult(Intent.createChooser(intent,"Select Payment Slip"), ACTIVITY_SELECT_IMAGE);
                    }
                }
            }
        }

        findViewById<TextView>(R.id.txtTermsAndConditions).setOnClickListener {
            if(!isUploading){
                val intent = Intent(this, TermsConditionsActivity::class.java)
                startActivity(intent)
            }
        }
    }

    private fun setUpUI(){
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The !! throws if the theme supplies no action bar.
        Helpers.changeSupportActionHomeButton(this, supportActionBar!!);
        title = "Bank Payment"
        findViewById<TextView>(R.id.txtPrice).setText(Helpers.formatCurrencyToLKR(price!!))
    }

    private fun setUpObservable(){
        viewModel.let{
            it.uploadBankSlipObservable.observe(this, Observer { data ->
                val intent = Intent()
                // The result intent carries no data; the caller learns of success only from
                // RESULT_OK.
                setResult(RESULT_OK, intent)
                finish()
            })

            it.uploadBankSlipErrorMessage.observe(this, Observer { data ->
                ToastUtils.showToast(this, data.message ?: getString(R.string.fallback_error), ToastUtils.TYPES.ERROR)
            })

            it.initialLoading.observe(this, Observer { data ->
                val loadingProgress = findViewById<ProgressBar>(R.id.progressBar)
                // The full-screen progress bar follows the flag here, while showLoading swaps the
                // button's content for its inline spinner.
                changeVisibility(loadingProgress, data)
                showLoading(data)
            })
        }
    }

    private fun showLoading(show:Boolean){
        if(show){
            isUploading = true;
            findViewById<ConstraintLayout>(R.id.btnUploadSlipContent).visibility = View.GONE;
            findViewById<CardView>(R.id.btnUploadSlip).alpha = 0.7f
            findViewById<ProgressBar>(R.id.slipUploadProgress).visibility = View.VISIBLE;
        }else{
            isUploading = false;
            findViewById<ConstraintLayout>(R.id.btnUploadSlipContent).visibility = View.VISIBLE;
            findViewById<CardView>(R.id.btnUploadSlip).alpha = 1f;
            findViewById<ProgressBar>(R.id.slipUploadProgress).visibility = View.GONE;
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode == ACTIVITY_CAMERA_REQUEST){
            if(resultCode == RESULT_OK){
                // Without EXTRA_OUTPUT, the camera returns only a small Bitmap in the "data"
                // extra, so Helpers.getImageUri is used to obtain a Uri for the upload. Results
                // that are not RESULT_OK are ignored, leaving the screen unchanged.
                val photo = data?.extras?.get("data") as Bitmap
                val tempUri: Uri = Helpers.getImageUri(this, photo)
                uploadSlip(tempUri)
            }
        }else if(requestCode == ACTIVITY_SELECT_IMAGE) {
            if(resultCode == RESULT_OK){
                val file: Uri = data?.data as Uri
                uploadSlip(file)
            }
        }
    }

    private fun uploadSlip(file: Uri){
        // Both ids must have come from the launching intent; the !! operators throw otherwise.
        viewModel.uploadBankSlip(this, paymentRequestId!!, listingId!!, file);
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if(item.itemId == android.R.id.home){
            val intent = Intent()
            // Up navigation reports RESULT_CANCELED so the caller can tell it apart from a
            // finished upload. The item still goes on to super afterwards.
            setResult(Activity.RESULT_CANCELED, intent)
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
