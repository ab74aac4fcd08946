package com.syrilin.idak.ui.addListing

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.syrilin.idak.common.Helpers
import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.io.File
import java.io.IOException

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.CancellableContinuation

internal class UploadBitmapLoader(private val continuation: CancellableContinuation<Bitmap?>,
                                  private val imageURL: String?,
                                  private val imageFile: File?) {
    // Loads the bitmap from the URL, or from the local file when no URL is given,
    // and resumes the continuation with it.
    suspend fun load() {
        try {
            // A non-null imageURL takes precedence over imageFile; with both null the bitmap is
            // null.
            val bitmap: Bitmap? = when {
                imageURL == null -> {
                    imageFile?.let {
                        BitmapFactory.decodeFile(it.absolutePath)
                    }
                }
                else -> {
                    Helpers.getBitmapFromURL(imageURL)
                }
            }
            bitmap?.let {
                continuation.resume(it)
            } ?: run {
                // A bitmap that can't be decoded reaches the awaiting caller as a failed upload.
                continuation.resumeWithException(Exception("Image Upload Failed!"))
            }
        } catch (e: IOException) {
            e.printStackTrace()
            // Read errors reach the awaiting caller as an exception instead of a null bitmap.
            continuation.resumeWithException(e)
            FirebaseCrashlytics.getInstance().setCustomKey("Add_Listing", "(processUploadURLBitmap)Error: $e")
        }
    }
}
