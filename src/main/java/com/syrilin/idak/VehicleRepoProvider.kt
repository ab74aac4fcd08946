/*
 * Builds the vehicle repository by resolving the Retrofit service and then the database, each
 * through its type token with no tag; this constructor takes the service first and the database
 * second.
 */
package com.syrilin.idak

import com.syrilin.idak.repository.VehicleRepoImpl
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgSimpleBindingKodein

internal object VehicleRepoProvider : (NoArgSimpleBindingKodein<*>) -> VehicleRepoImpl {
    override fun invoke(binding: NoArgSimpleBindingKodein<*>): VehicleRepoImpl {
        val service = binding.dkodein.Instance(TT(VehicleRepoServiceRef()), null)
        val db = binding.dkodein.Instance(TT(VehicleRepoDatabaseRef()), null)
        return VehicleRepoImpl(service, db)
    }
}
