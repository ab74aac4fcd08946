/*
 * Declares suspend calls to search places by query and to fetch one place's details by id.
 */
package com.syrilin.idak.repository

import com.syrilin.idak.common.ResultWrapper
import com.syrilin.idak.model.Place
import com.syrilin.idak.model.PlaceDetail

interface GooglePlacesRepo{

    suspend fun getPlaceDetails(placeId:String): ResultWrapper<Exception, PlaceDetail>

    suspend fun searchPlaces(query:String): ResultWrapper<Exception, List<Place>>

}
