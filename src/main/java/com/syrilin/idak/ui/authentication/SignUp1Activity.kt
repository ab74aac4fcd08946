/*
 * Runs the first sign-up step: it collects a user name, an e-mail and an optional profile picture,
 * checks them, and passes them in a User to SignUp2Activity. The image picker and SignUp2Activity
 * both report back through onActivityResult, which tells them apart by PICK_IMAGE and
 * SIGN_UP_CODE. A picked image updates selectedImage and the avatar, and a return from the second
 * step ends this screen. verifyData, displayError and hideError share the two divider views and
 * txtErrorMessage, and hideError clears any earlier error before a new one is drawn.
 */
package com.syrilin.idak.ui.authentication

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.syrilin.idak.R
import com.syrilin.idak.common.Helpers
import com.syrilin.idak.model.User
import com.bdom.tools.utilitymethods.TextValidationUtils
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.activity_sign_up1.*

class SignUp1Activity : AppCompatActivity() {

    private var previousActivityType: String? = null

    private var selectedImage: Uri? = null
    private var PICK_IMAGE: Int = 1
    private var SIGN_UP_CODE: Int = 199

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up1)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = ""
        Helpers.changeSupportActionHomeButton(this, supportActionBar!!)

        // A missing adType extra becomes "other_activity", and the value is later forwarded
        // unchanged to SignUp2Activity.
        previousActivityType = if (intent.getStringExtra("adType") != null) intent.getStringExtra("adType") else "other_activity"

        setClickListener()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setClickListener() {
        btnSend.setOnClickListener {

            if (verifyData()) {
                val user = User()
                // When no picture was picked, selectedImage is null and Kotlin's toString stores
                // the text "null" here.
                user.profileImageUrl = selectedImage.toString()
                user.userName = etUserName.text.toString()
                // the etPassword field holds the e-mail address
                user.email = etPassword.text.toString()

                val intent = Intent(this, SignUp2Activity::class.java)
                intent.putExtra("data", user)
                intent.putExtra("adType", previousActivityType)
                // Whatever SignUp2Activity returns arrives in onActivityResult under SIGN_UP_CODE.
                startActivityForResult(intent, SIGN_UP_CODE)
            }
        }

        imgProfile.setOnClickListener {
            val intent = Intent()
            intent.type = "image/*"
            intent.action = Intent.ACTION_GET_CONTENT
            // The picked content URI comes back in onActivityResult under PICK_IMAGE.
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE)
        }

    }

    // Checks run in a fixed order and stop at the first failure, so only one message is shown. For
    // example, an empty user name with the e-mail "abc" reports the invalid e-mail, not the
    // missing name.
    private fun verifyData(): Boolean {


        // An empty user name fails here only when the e-mail is empty too; on its own it fails after
        // the e-mail checks.
        if (etUserName.text.toString() == "") {
            if (etPassword.text.toString() == "") {
                displayError(true, true, "Please Enter Username and Password.")
                return false
            }

        }

        if (etPassword.text.toString() == "") {
            displayError(false, true, "Please Enter Email Address.")
            return false
        }


        if (!TextValidationUtils.isValidEmail(etPassword.text.toString())) {
            displayError(false, true, "Please Enter a Valid Email Address.")
            return false
        }
        if (etUserName.text.toString() == "") {
            displayError(true, false, "Please Enter Username.")
            return false
        }
        return true
    }

    // The two flags choose which dividers turn sunsetOrange; the message is always shown.
    private fun displayError(dividerUserNameError: Boolean, dividerEmailError: Boolean, errorMsg: String) {
        // Resets both dividers first, so a divider marked by an earlier error does not stay
        // orange.
        hideError()
        if (dividerUserNameError) dividerUserName.setBackgroundColor(ContextCompat.getColor(this, R.color.sunsetOrange))
        if (dividerEmailError) dividerEmail.setBackgroundColor(ContextCompat.getColor(this, R.color.sunsetOrange))

        txtErrorMessage.visibility = View.VISIBLE
        txtErrorMessage.text = errorMsg
    }

    private fun hideError() {

        dividerUserName.setBackgroundColor(ContextCompat.getColor(this, R.color.divider_color_transparent))
        dividerEmail.setBackgroundColor(ContextCompat.getColor(this, R.color.divider_color_transparent))
        txtErrorMessage.text = ""
        txtErrorMessage.visibility = View.GONE
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == PICK_IMAGE) {
            // The result code is not checked; if no data comes back, the previous selection is
            // kept and loaded again below.
            if (data != null) selectedImage = data.data
            Glide.with(this).load(selectedImage).placeholder(R.drawable.ic_user_avatar).into(imgProfile)
        }

        // Any return from SignUp2Activity closes this screen with the result code that came back.
        if (requestCode == SIGN_UP_CODE) {
            // An empty Intent is passed on, so only SignUp2Activity's result code reaches this
            // activity's caller, not its extras.
            setResult(resultCode, Intent())
            finish()
        }

    }

}
