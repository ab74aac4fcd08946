/*
 * Kodein type token for AppDatabase, resolved when building the payment repository.
 */
package com.syrilin.idak

import com.syrilin.idak.db.AppDatabase
import org.kodein.di.TypeReference

class PaymentRepoDatabaseRef : TypeReference<AppDatabase>()
