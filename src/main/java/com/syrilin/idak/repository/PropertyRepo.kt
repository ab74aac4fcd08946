/*
 * Declares the suspend contract for reading and changing property ads; every operation returns a
 * ResultWrapper holding either an Exception or its value.
 */
package com.syrilin.idak.repository

import com.syrilin.idak.common.ResultWrapper
import com.syrilin.idak.model.CreatePropertyAdParamsModel
import com.syrilin.idak.model.Property

interface PropertyRepo {
    /**
     * Filters and query parameters are passed as string key/value maps, here and in the nearby and
     * per-category lookups.
     */
    suspend fun getPropertyWithFilters(filterParms: HashMap<String, String>): ResultWrapper<Exception, List<Property>>
    suspend fun createPropertyAd(paramsModel: CreatePropertyAdParamsModel): ResultWrapper<Exception, Any>
    /**
     * Update takes the same params model as create, plus the id of the ad to change.
     */
    suspend fun updatePropertyAd(propertyId: String, paramsModel: CreatePropertyAdParamsModel): ResultWrapper<Exception, Any>
    suspend fun getNearByProperty( parms: HashMap<String, String>) : ResultWrapper<Exception, List<Property>>
    suspend fun getPropertiesByCategory(filterParams: HashMap<String, String>) : ResultWrapper<Exception, List<Property>>
    suspend fun getRecentProperty() : ResultWrapper<Exception, List<Property>>
    suspend fun deleteProperty(propertyId: String) : ResultWrapper<Exception, Any>
}
