/*
 * Kodein type token for RetrofitService, resolved when building the user repository.
 */
package com.syrilin.idak

import com.syrilin.idak.network.RetrofitService
import org.kodein.di.TypeReference

class UserRepoServiceRef : TypeReference<RetrofitService>()
