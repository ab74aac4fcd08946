/*
 * Edits a list of Rental entries and returns them to the caller. The incoming "data" list is
 * copied into rentalList, which the adapter shares; if nothing is passed, one blank Rental is
 * added. The add button appends blank entries, and the adapter's remove callback deletes the given
 * entry. On done, incomplete entries are filtered out. The rest is returned as "data" with
 * RESULT_OK, or a warning is shown if none remain.
 */
package com.syrilin.idak.ui.addListing

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.syrilin.idak.R
import com.syrilin.idak.adapters.RentalsAddAdapter
import com.syrilin.idak.common.Helpers
import com.syrilin.idak.customviews.snackymaster.Snacky
import com.google.android.material.snackbar.Snackbar
import com.syrilin.idak.model.Rental
import kotlinx.android.synthetic.main.activity_ad_rental.*

class AdRentalActivity : AppCompatActivity() {

    private lateinit var rentalAdapter: RentalsAddAdapter
    // Declared val and passed to the adapter, so every change is an in-place mutation that both
    // sides see.
    private val rentalList: ArrayList<Rental> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ad_rental)

        supportActionBar?.setHomeButtonEnabled(true)//for back button
        supportActionBar?.setDisplayHomeAsUpEnabled(true)//for back button
        Helpers.changeSupportActionHomeButton(this, supportActionBar!!)
        title = "Rental"

        rentalAdapter = RentalsAddAdapter(
                rentalList,
                removeListener = { rental ->
                    rentalList.remove(rental)
                    rentalAdapter.notifyDataSetChanged()
                })

        rvRentals.layoutManager = LinearLayoutManager(this)
        rvRentals.adapter = rentalAdapter
        // Keeps up to 10 off-screen row views cached.
        rvRentals.setItemViewCacheSize(10)
        val fetchedRentalList = intent.getParcelableArrayListExtra<Rental>("data")
        // Incoming entries are appended to the shared list rather than replacing it, so the
        // adapter keeps the same instance.
        if (fetchedRentalList != null && fetchedRentalList.isNotEmpty()) {
            rentalList.addAll(fetchedRentalList)
        }
        setUpListener()
        // The inverse of the check above, so the blank default is added only when no rentals were
        // passed in.
        if (fetchedRentalList == null || fetchedRentalList.isEmpty()) {
            setDefaultItem()
        }
    }

    private fun setDefaultItem() {
        rentalList.add(Rental())
        rentalAdapter.notifyDataSetChanged()
    }

    private fun setUpListener() {
        btnAddRental.setOnClickListener {
            rentalList.add(Rental())
            rentalAdapter.notifyDataSetChanged()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val menuInflater: MenuInflater = this.menuInflater
        menuInflater.inflate(R.menu.ad_data_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
            R.id.done -> {

                // Filtering builds a new list, so rentalList is left unchanged and blank rows stay
                // visible if the user remains on the screen.
                val mRentalList = removeEmptyRentals(rentalList)

                if (mRentalList.isEmpty()) {
                    Snacky.builder()
                            .setActivity(this@AdRentalActivity)
                            .setText(getString(R.string.rental_atleast_required))
                            .setDuration(Snackbar.LENGTH_LONG)
                            .warning()
                            .show()
                } else {
                    val intent = Intent()
                    // Only the filtered rentals are returned, not the full edited list.
                    intent.putExtra("data", mRentalList)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }

            }
        }
        return super.onOptionsItemSelected(item)
    }

    // Keeps a rental only if its unit has non-blank text and its price is not exactly 0.0;
    // negative prices pass. For example, units "A", " ", "B" with prices 100.0, 50.0, 0.0 keep
    // only "A".
    private fun removeEmptyRentals(mList: ArrayList<Rental>): ArrayList<Rental> {
        val tempArr = ArrayList<Rental>()
        for (rental in mList) {
            if (!rental.unit.isNullOrBlank() && rental.price != 0.0) {
                tempArr.add(rental)
            }
        }
        return tempArr
    }
}
