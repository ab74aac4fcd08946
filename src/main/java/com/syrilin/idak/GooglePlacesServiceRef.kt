/*
 * Kodein type token for RetrofitGoogleService, used by the Google Places repository provider.
 */
package com.syrilin.idak

import com.syrilin.idak.network.RetrofitGoogleService
import org.kodein.di.TypeReference

class GooglePlacesServiceRef : TypeReference<RetrofitGoogleService>()
