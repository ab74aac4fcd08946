package com.syrilin.idak.ui.listing

import com.google.firebase.auth.FirebaseAuth
import org.kodein.di.TypeReference

/**
 * Subclassing keeps the generic argument at runtime, so Kodein can resolve FirebaseAuth.
 */
class ListingDetailsActivitySpecialInlinedInstance3 : TypeReference<FirebaseAuth>()
