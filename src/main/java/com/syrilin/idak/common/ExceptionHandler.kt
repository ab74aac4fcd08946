/*
 * Logs a listing-ad issue to the Firebase Realtime Database under issue, the userId, and the
 * current local timestamp, adding a push-generated child so that reports within the same second
 * stay separate. Any exception thrown while the write is set up is caught and ignored.
 */
package com.syrilin.idak.common

import com.syrilin.idak.model.CreateListingAdParamsModel
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase

object ExceptionHandler {
    private var database: DatabaseReference = Firebase.database.reference

    fun FirebaseIssueLog(userId: String, issue: String, message: CreateListingAdParamsModel) {
        data class Data(
            val issue: String = "",
            val data: CreateListingAdParamsModel
        )

        try {
            val data = Data(issue, message)
            database.child("issue").child(userId)
                .child(DateUtils.getCurrentDate()).push().setValue(data)
        } catch (ex: Exception) {
            ex.message
        }
    }
}
