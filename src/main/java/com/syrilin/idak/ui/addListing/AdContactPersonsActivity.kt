/*
 * Edits a list of contact people, each with a name and a list of phone numbers, and hands the list
 * back to the calling screen. The incoming "data" list becomes the shared contactList. If that
 * list is missing or empty, the screen starts with one blank entry. The adapter's callbacks write
 * each edit straight into contactList by position. Only structural changes (adding or removing
 * rows or numbers) call notifyDataSetChanged. When the done action passes validateContacts, the
 * whole list is returned as the "data" extra with RESULT_OK.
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
import com.syrilin.idak.adapters.ContactPersonAddAdapter
import com.syrilin.idak.common.Helpers
import com.syrilin.idak.customviews.snackymaster.Snacky
import com.google.android.material.snackbar.Snackbar
import com.syrilin.idak.model.ContactNumber
import kotlinx.android.synthetic.main.activity_ad_contact_persons.*

class AdContactPersonsActivity : AppCompatActivity() {

    private lateinit var contactPersonAddAdapter: ContactPersonAddAdapter
    // The same instance is handed to the adapter in onCreate, so it must be settled (kept empty or
    // replaced by the incoming list) before the adapter is built. After that it is only mutated,
    // never reassigned.
    private var contactList: ArrayList<ContactNumber> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ad_contact_persons)

        supportActionBar?.setHomeButtonEnabled(true)//for back button
        supportActionBar?.setDisplayHomeAsUpEnabled(true)//for back button
        Helpers.changeSupportActionHomeButton(this, supportActionBar!!)

        title = "Contact"

        // Only a non-empty incoming list replaces the field; an empty one leaves the fresh list in
        // place for the default entry added further down.
        intent.extras?.getParcelableArrayList<ContactNumber>("data")?.let {
            if (it != null && it.isNotEmpty()) {
                contactList = it
            }
        }

        // Callback positions index into contactList, so they must match the adapter's row order.
        // Text and name changes update the model in place without notifying the adapter. An added
        // number starts as "" and is later checked by validateContacts.
        contactPersonAddAdapter = ContactPersonAddAdapter(
                this,
                contactList,
                addNewContactNumberListner = { position ->
                    contactList[position].contactNumber.add("")
                    contactPersonAddAdapter.notifyDataSetChanged()
                },
                removeContactNumberLisyner = { position ->
                    contactList.removeAt(position)
                    contactPersonAddAdapter.notifyDataSetChanged()
                },
                onPhoneNumberTextChangedListner = { number, index, positionNo ->
                    contactList[index].contactNumber[positionNo] = number
                },
                onContactNameChanged = { name, index ->
                    contactList[index].name = name
                })

        rvContacts.layoutManager = LinearLayoutManager(this)
        rvContacts.adapter = contactPersonAddAdapter

        btnAddRental.setOnClickListener {
            contactList.add(ContactNumber())
            contactPersonAddAdapter.notifyDataSetChanged()
        }


        // Re-reads the same extra with the opposite of the check above, so exactly one blank
        // contact is added only when nothing was passed in. It runs after the adapter is attached,
        // so the notify call reaches it.
        if (intent?.extras?.getParcelableArrayList<ContactNumber>("data") == null
                || intent?.extras?.getParcelableArrayList<ContactNumber>("data")?.isEmpty() == true) {
            setDefaultItem()
        }

    }

    private fun setDefaultItem() {
        contactList.add(ContactNumber())
        contactPersonAddAdapter.notifyDataSetChanged()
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
            // Nothing is returned unless validation passes; on failure the screen stays open with
            // a warning shown.
            R.id.done -> {
                if (validateContacts()) {
                    val intent = Intent()
                    intent.putExtra("data", contactList)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        }
        // The superclass result is returned for every item, including the two handled above.
        return super.onOptionsItemSelected(item)
    }

    // Stops at the first failing contact and shows a single warning. The name check is an exact
    // comparison with "", so a whitespace-only name passes. For example, with contacts A (valid)
    // and B (name ""), A's numbers are checked first, then B's name fails and the result is false.
    // An empty contactList returns true.
    private fun validateContacts(): Boolean {
        for (contactObj in contactList) {
            if (contactObj.name == "") {
                Snacky.builder()
                        .setActivity(this@AdContactPersonsActivity)
                        .setText(getString(R.string.contact_name_required))
                        .setDuration(Snackbar.LENGTH_LONG)
                        .warning()
                        .show()
                return false
            }
            for (number in contactObj.contactNumber) {
                if (!Helpers.isValidPhoneNumber(number)) {
                    Snacky.builder()
                            .setActivity(this@AdContactPersonsActivity)
                            .setText("Please enter valid Phone Numbers")
                            .setDuration(Snackbar.LENGTH_LONG)
                            .warning()
                            .show()
                    return false
                }
            }
        }

        return true
    }
}
