/*
 * Kodein type token carrying the full FirebaseAuth type for dependency lookups.
 */
package com.syrilin.idak.ui.landing

import com.google.firebase.auth.FirebaseAuth
import org.kodein.di.TypeReference

class FirebaseAuthTypeRef : TypeReference<FirebaseAuth>()
