/*
 * Declares the suspend contract for creating and updating rental and shared transport ads and for
 * listing vehicle types, each returning a ResultWrapper.
 */
package com.syrilin.idak.repository

import com.syrilin.idak.common.ResultWrapper
import com.syrilin.idak.model.CreateRentalTransportAdParamsModel
import com.syrilin.idak.model.CreateSharedTransportAdParamsModel
import com.syrilin.idak.model.VehicleType

interface VehicleRepo {
    suspend fun createRentalTransportAd(paramsModel: CreateRentalTransportAdParamsModel): ResultWrapper<Exception, Any>
    suspend fun createSharedTransportAd(paramsModel: CreateSharedTransportAdParamsModel): ResultWrapper<Exception, Any>
    suspend fun getVehicleTypes(): ResultWrapper<Exception, List<VehicleType>>
    /**
     * Each update reuses the create params model for its kind of ad and adds the vehicleId of the
     * ad to change.
     */
    suspend fun updateRentalTransportAd(vehicleId:String,paramsModel: CreateRentalTransportAdParamsModel): ResultWrapper<Exception, Any>
    suspend fun updateSharedTransportAd(vehicleId:String,paramsModel: CreateSharedTransportAdParamsModel): ResultWrapper<Exception, Any>

}
