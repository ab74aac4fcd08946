/*
 * Lets the user report a listing by choosing a reason and typing a message, backed by
 * ReportAdsViewModel built through a Kodein-injected factory. onCreate wires the spinner adapter
 * and copies the listing id and type from the launching intent into the view model. It then asks
 * the view model for reasons and attaches the button listener and LiveData observers. Pressing
 * report pushes the typed message and calls reportAd. The view model's LiveData then drives the
 * progress overlay, the snackbars and closing on success.
 */
package com.syrilin.idak.ui.reportAds

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import com.syrilin.idak.R
import com.syrilin.idak.common.Helpers
import com.syrilin.idak.customviews.snackymaster.Snacky
import com.syrilin.idak.ui.reportAds.data.ReportReasonAdapter
import com.google.android.material.snackbar.Snackbar
import kotlinx.android.synthetic.main.activity_report_ads.*
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance

class ReportAdsActivity : AppCompatActivity(), KodeinAware {

    override val kodein by closestKodein()
    private val viewModelFactory: ReportAdsViewModelFactory by instance()

    private lateinit var viewModel: ReportAdsViewModel
    private lateinit var reportAdapter: ReportReasonAdapter
    private lateinit var id:String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report_ads)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The non-null assertion throws if the activity's theme provides no action bar.
        Helpers.changeSupportActionHomeButton(this,supportActionBar!!)
        title = "Report Listing"
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(ReportAdsViewModel::class.java)

        // Each pick in the spinner overwrites viewModel.selectedReason, so the chosen reason
        // reaches the view model only through this callback.
        reportAdapter =  ReportReasonAdapter(powerSpinnerView){
            viewModel.selectedReason = it
        }

        powerSpinnerView.setSpinnerAdapter(reportAdapter)
        // A one-column grid lists the reasons one per row in the dropdown.
        powerSpinnerView.spinnerRecyclerView.layoutManager = GridLayoutManager(this, 1)
        powerSpinnerView.setLifecycleOwner(this)

        // The listing id and type are copied in before configureUI and the button listener can
        // trigger any view-model call.
        id = intent.getStringExtra("title1").toString()
        viewModel.typeOfListing = intent.getStringExtra("data")
        viewModel.setListingID(id)
        configureUI()
        setUpListeners()
        setUpObservables()
    }

    private fun configureUI(){
        viewModel.getReasons()

    }

    private fun setUpListeners(){
        btnReport.setOnClickListener {
            // The message is read on every press, so reportAd always sees the current text.
            viewModel.setMessage(txtMessage.text.toString())
            viewModel.reportAd()
        }
    }


    private fun setUpObservables(){
        viewModel.reportReasonObserver.observe(this, Observer {
            reportAdapter.setItems(it)
        })

        viewModel.reportAdProgress.observe(this, Observer {
            if (it){
                showProgress()
            }else{
                hideProgress()
            }
        })

        viewModel.reportAdSuccess.observe(this, Observer {
            if (it){
                // Only true closes the screen; false leaves it open for another try.
                onBackPressed()
            }
        })

        viewModel.messagetValidation.observe(this, Observer {
            if (it != null && it.isNotEmpty()){
                Snacky.builder()
                    .setActivity(this)
                    .setText(it)
                    .setDuration(Snackbar.LENGTH_LONG)
                    .warning()
                    .show()
            }
        })


        viewModel.errorMessage.observe(this, Observer {
            // Any non-null error shows the same fixed text, and the error's own content is not
            // displayed.
            if (it != null){
                Snacky.builder()
                    .setActivity(this)
                    .setText("Error Occurred when reporting the listing. Please try again.")
                    .setDuration(Snackbar.LENGTH_LONG)
                    .error()
                    .show()
            }
        })

    }


    /**
     * Makes the progress bar and both overlay frames visible; hideProgress sets the same three
     * views to GONE.
     */
    private fun showProgress() {
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.clickOverlay).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.clickShield).visibility = View.VISIBLE

    }

    private fun hideProgress() {
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        findViewById<FrameLayout>(R.id.clickOverlay).visibility = View.GONE
        findViewById<FrameLayout>(R.id.clickShield).visibility = View.GONE
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            this.onBackPressed()
        }
        // Home still falls through to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item)
    }
}
