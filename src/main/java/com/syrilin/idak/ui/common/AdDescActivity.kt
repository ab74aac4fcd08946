/*
 * Edits a free-text description passed in and returned under the "data" extra. A watcher on the
 * text field keeps a character counter measured against 1000. The done menu item returns any
 * non-empty text with RESULT_OK. The back path, which the home button also reaches, asks for
 * confirmation whenever the field holds text.
 */
package com.syrilin.idak.ui.common

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity

import com.syrilin.idak.R
import com.syrilin.idak.common.Helpers

import kotlinx.android.synthetic.main.activity_ad_desc.*

class AdDescActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ad_desc)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        Helpers.changeSupportActionHomeButton(this, supportActionBar!!)
        title = "Description"

        // This extra is optional. When it is absent, the field starts empty and the counter keeps
        // its layout value until the first edit.
        val data = intent.getStringExtra("data")

        if (data != null) {
            txtDescription.setText(data)
            txtCount.text = data.length.toString() + "/1000"

        }
        txtDescription.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The label updates only while the count is below 1001, so typing a 1001st
                // character leaves it at the previous value, for example 1000/1000.
                val count: Int = s!!.length
                if (count < 1001) txtCount.text = count.toString() + "/1000"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.ad_data_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
            R.id.done -> {
                // With empty text the activity stays open and sets no result.
                if(txtDescription.text.toString() != "") {
                    val returnIntent = Intent()
                    returnIntent.putExtra("data", txtDescription.text.toString())
                    setResult(RESULT_OK, returnIntent)
                    finish()
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }
    override fun onBackPressed() {
        // Any non-empty text triggers the prompt, including the unchanged text that was passed in.
        if(txtDescription.text == null || txtDescription.text.isEmpty()) {
            super.onBackPressed()
        } else {
            Helpers.showConformationDialog(this,
                "You have changes",
                "Please save changes before leave",
                "Leave Page",
                "Save & Leave"
            ) { isTrue ->
                if(isTrue) {
                    // A true answer leaves without calling setResult, so the caller receives no
                    // data.
                    super.onBackPressed()
                } else {
                    if (txtDescription.text.toString() != "") {
                        val returnIntent = Intent()
                        returnIntent.putExtra("data", txtDescription.text.toString())
                        // This is the same result the done item produces.
                        setResult(Activity.RESULT_OK, returnIntent)
                        finish()
                    }
                }
            }
        }
    }
}
