/*
 * Kodein type token for RetrofitService, resolved when building the mobile API repository.
 */
package com.syrilin.idak

import com.syrilin.idak.network.RetrofitService
import org.kodein.di.TypeReference

class MobileApiRepoServiceRef : TypeReference<RetrofitService>()
