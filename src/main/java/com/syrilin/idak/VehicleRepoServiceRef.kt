/*
 * Kodein type token for RetrofitService, resolved when building the vehicle repository.
 */
package com.syrilin.idak

import com.syrilin.idak.network.RetrofitService
import org.kodein.di.TypeReference

class VehicleRepoServiceRef : TypeReference<RetrofitService>()
