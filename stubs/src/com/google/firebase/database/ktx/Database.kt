// Stand-in for the Kotlin extensions of Firebase Realtime Database (com.google.firebase.database.ktx):
// the SDK is not served here. Gives the local FirebaseDatabase stand-in through Firebase.database.
package com.google.firebase.database.ktx

import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.ktx.Firebase

val Firebase.database: FirebaseDatabase get() = FirebaseDatabase.getInstance()
