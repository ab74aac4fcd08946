/*
 * Lets the signed-in Firebase user edit their display name, phone number and profile photo.
 * onCreate sets up the view model, Firebase handles, listeners, the form and the LiveData
 * observers, then asks the view model for the stored user record, which fills the fields. Picking
 * a gallery image previews it and keeps its Uri in photoUrl. On save, the phone number is
 * validated, any picked image is uploaded to Firebase Storage, the Auth profile is updated, and a
 * User record goes to the view model. The view model's LiveData then drives the progress overlay
 * and error snackbars, and closes the screen when the flow completes.
 */
package com.syrilin.idak.ui.authentication

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.MenuItem
import android.view.View

import androidx.annotation.VisibleForTesting
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.syrilin.idak.R
import com.syrilin.idak.common.Helpers
import com.syrilin.idak.common.ToastUtils
import com.syrilin.idak.customviews.snackymaster.Snacky
import com.syrilin.idak.model.User
import com.bumptech.glide.Glide
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.UserProfileChangeRequest
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference

import java.util.UUID

import kotlinx.android.synthetic.main.activity_edit_profile.*

import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance

class EditProfileActivity : AppCompatActivity(), KodeinAware {

    override val kodein: Kodein by closestKodein()
    /**
     * Request code sent by both image pickers and matched in onActivityResult.
     */
    val ACTIVITY_SELECT_IMAGE = 1234
    private val viewModelFactory: AuthViewModelFactory by instance()
    private lateinit var authViewModel: AuthViewModel
    lateinit var auth: FirebaseAuth
    /**
     * Holds the picked gallery image. It stays null until a pick returns RESULT_OK, and while it
     * is null uploadUserImage skips the upload.
     */
    private var photoUrl: Uri? = null
    lateinit var storage: FirebaseStorage
    lateinit var storageRef: StorageReference
    val mTag = javaClass.simpleName


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)
        authViewModel = ViewModelProviders.of(this, viewModelFactory).get(AuthViewModel::class.java)
        auth = FirebaseAuth.getInstance()
        storage = FirebaseStorage.getInstance()
        storageRef = storage.reference
        initActionBar()
        setUpClickListners()
        setUpUI()
        setUpObservables()
        // Stored details are requested only for a signed-in user. When they arrive, the userData
        // observer overwrites the fields that setUpUI filled.
        if (auth.currentUser != null) {
            authViewModel.getUserDetails(auth.currentUser?.uid.toString())
        }
    }

    private fun initActionBar() {
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = "Edit Profile"
        // The !! throws if this activity has no support action bar.
        Helpers.changeSupportActionHomeButton(this@EditProfileActivity, supportActionBar!!)
    }

    private fun setUpClickListners() {
        btnSave.setOnClickListener {
            if (validateFields()) {
                showProgress()
                // The callback gets the download Uri of the uploaded image, or null when no image
                // was picked or the upload failed. Saving goes on either way, so a failed upload
                // still saves the name.
                uploadUserImage {
                    var profileUpdates =
                        UserProfileChangeRequest.Builder()
                            .setDisplayName(etUserName.text.toString()).build()
                    // The second builder adds the photo only when an upload produced a Uri.
                    // Otherwise the request carries just the display name.
                    if (it != null) {
                        profileUpdates =
                            UserProfileChangeRequest.Builder()
                                .setDisplayName(etUserName.text.toString()).setPhotoUri(it).build()
                    }

                    auth.currentUser?.updateProfile(profileUpdates)
                        ?.addOnCompleteListener { task ->
                            if (task.isSuccessful) {
                                val user = User().apply {
                                    phoneNumber = etPhoneNumber.text.toString()
                                    firebaseId = auth.currentUser?.uid
                                    email = auth.currentUser?.email
                                    userName = etUserName.text.toString()
                                }
                                // An empty phone field is stored as null rather than as an empty
                                // string.
                                if (user.phoneNumber.isNullOrEmpty()) {
                                    user.phoneNumber = null
                                }

                                // Progress is not hidden here. The showProgress and
                                // authFlowCompleted observers hide it when the view model reports
                                // back.
                                authViewModel.updateUserProfileInfo(this, user, it)

                            } else {
                                hideProgress()
                                // The task has already completed, so this failure listener runs
                                // with the task's exception to show the error.
                                task.addOnFailureListener { exception ->
                                    Snacky.builder()
                                        .setActivity(this)
                                        .setText(exception.localizedMessage)
                                        .setDuration(Snackbar.LENGTH_LONG)
                                        .error()
                                        .show()
                                }
                            }
                        }
                }
            }
        }

        btnUploadImage.setOnClickListener {
            val photoPickerIntent = Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            )
            startActivityForResult(photoPickerIntent, ACTIVITY_SELECT_IMAGE)
        }

        // Tapping the profile image opens the same picker as the upload button.
        imagePro.setOnClickListener {
            val photoPickerIntent = Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            )
            startActivityForResult(photoPickerIntent, ACTIVITY_SELECT_IMAGE)
        }
    }

    @VisibleForTesting
    internal fun validateFields(): Boolean {
        // Only the phone number is checked. The user name is saved without validation.
        if (!Helpers.isValidPhoneNumber(etPhoneNumber.text.toString())) {
            ToastUtils.showToast(
                this,
                "Please enter valid phone number",
                ToastUtils.TYPES.ERROR
            )
            return false
        } else {
            return true
        }
    }

    private fun setUpUI() {

        // Pre-fills the name and photo from the Firebase Auth profile. A missing photo URL falls
        // back to the placeholder drawable.
        val user = FirebaseAuth.getInstance().currentUser

        if (user != null) {
            val name = user.displayName
            val profilePhotoUrl = user.photoUrl

            Glide.with(this).load(profilePhotoUrl)
                .placeholder(R.drawable.com_facebook_profile_picture_blank_square)
                .into(imagePro)

            etUserName.setText(name)
        }
    }

    @VisibleForTesting
    internal fun showProgress() {
        // The progress bar and the click overlay are always shown and hidden together.
        progressBar.visibility = View.VISIBLE
        clickOverlay.visibility = View.VISIBLE
    }

    @VisibleForTesting
    internal fun hideProgress() {
        progressBar.visibility = View.GONE
        clickOverlay.visibility = View.GONE
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar home arrow behaves like Back. The item is still passed on to super.
        if (item.itemId == android.R.id.home)
            onBackPressed()
        return super.onOptionsItemSelected(item)
    }

    /**
     * Uploads the picked image and reports its download URL through the callback. Every path ends
     * in exactly one callback call, with null for no image or any failure.
     */
    fun uploadUserImage(callback: (Uri?) -> (Unit)) {

        if (photoUrl != null) {
            // A random UUID name gives each upload its own path under profile_images, so earlier
            // uploads are not overwritten.
            val ref = storageRef.child(
                "profile_images/"
                        + UUID.randomUUID().toString()
            )

            ref.putFile(photoUrl!!)
                .addOnSuccessListener { taskSnapshot ->
                    taskSnapshot.task.continueWithTask { task ->
                        if (!task.isSuccessful) {
                            task.exception?.let {
                                throw it
                            }
                        }
                        return@continueWithTask ref.downloadUrl
                    }.addOnCompleteListener { task ->
                        if (task.isSuccessful) {
                            callback(task.result)
                        } else {
                            // The error is only logged, with a fallback string when the exception
                            // has no message. The user sees no error, and the save continues
                            // without a photo.
                            val errorMessage = task.exception?.message ?: this.getString(
                                R.string.fallback_error
                            )
                            Log.d(mTag, errorMessage)
                            callback(null)
                        }
                    }

                }
                .addOnFailureListener {
                    // An upload failure also yields null, so the profile is saved without a new
                    // photo.
                    callback(null)
                }
        } else {
            callback(null)
        }

    }

    private fun setUpObservables() {
        // The view model signals that the update finished. The overlay is removed and the activity
        // closes.
        authViewModel.authFlowCompleted.observe(this, Observer {
            hideProgress()
            finish()
        })


        authViewModel.userData.observe(this, Observer { user ->
            user?.let {
                // Fills the form from the stored User. A null user leaves the fields as setUpUI
                // set them.
                etPhoneNumber.setText(it.phoneNumber)
                etUserName.setText(it.userName)
            }
        })

        // View-model errors show as a long error snackbar, using the fallback string when the
        // error has no message.
        authViewModel.errorMessage.observe(this, Observer {
            Snacky.builder()
                .setActivity(this)
                .setText(it.message ?: getString(R.string.fallback_error))
                .setDuration(Snackbar.LENGTH_LONG)
                .error()
                .show()
        })

        authViewModel.showProgress.observe(this, Observer { shouldShow ->
            if (shouldShow) showProgress() else hideProgress()
        })


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)


        when (requestCode) {
            // Only RESULT_OK is handled. A cancelled pick keeps the previous preview and photoUrl,
            // while a result without data sets photoUrl to null.
            ACTIVITY_SELECT_IMAGE -> if (resultCode == Activity.RESULT_OK) {
                Glide.with(this).load(data?.data)
                    .placeholder(R.drawable.com_facebook_profile_picture_blank_square)
                    .into(imagePro)

                photoUrl = data?.data
            }

        }

    }

}
