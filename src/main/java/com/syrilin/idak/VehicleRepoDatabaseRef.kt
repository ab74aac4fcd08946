/*
 * Kodein type token for AppDatabase, resolved when building the vehicle repository.
 */
package com.syrilin.idak

import com.syrilin.idak.db.AppDatabase
import org.kodein.di.TypeReference

class VehicleRepoDatabaseRef : TypeReference<AppDatabase>()
