/*
 * Both lookups follow one path: call the Retrofit service, return Error at once if the call
 * throws, then either read the successful body or build an exception from the error body's text.
 * The only shared state is the injected service, so the calls can happen in any order.
 */
package com.syrilin.idak.repository

import android.accounts.NetworkErrorException

import com.syrilin.idak.common.ResultWrapper
import com.syrilin.idak.model.Place
import com.syrilin.idak.model.PlaceDetail
import com.syrilin.idak.network.RetrofitGoogleService

/**
 * Turns Retrofit responses into ResultWrapper, so a failed call or a non-success HTTP status reaches
 * callers as an Error value rather than a thrown exception.
 */
class GooglePlacesRepoImpl(
    private val retrofitGoogleService: RetrofitGoogleService
) : GooglePlacesRepo {

    override suspend fun searchPlaces(query: String): ResultWrapper<Exception, List<Place>> {
        // The try is an expression. If the service call throws, the early return leaves the whole
        // function with Error, so response is bound only once a Response exists.
        val response = try {
            retrofitGoogleService.searchProperties("YOUR_GOOGLE_API_KEY", query)
        } catch (e: Exception) {
            return ResultWrapper.Error(e)
        }
        return if (response.isSuccessful) {
            try {
                // Because of the null-safe read, a null body passes null into Value instead of
                // producing an Error.
                ResultWrapper.Value(response.body()?.results)
            } catch (e: Exception) {
                ResultWrapper.Error(e)
            }
        } else {
            try {
                // A non-success status becomes a NetworkErrorException whose message is the
                // error body's text.
                throw NetworkErrorException(response.errorBody()?.string())
            } catch (e: Exception) {
                ResultWrapper.Error(e)
            }
        }
    }

    override suspend fun getPlaceDetails(placeId: String): ResultWrapper<Exception, PlaceDetail> {
        val response = try {
            retrofitGoogleService.getPlaceDetails("YOUR_GOOGLE_API_KEY", placeId)
        } catch (e: Exception) {
            return ResultWrapper.Error(e)
        }
        return if (response.isSuccessful) {
            try {
                ResultWrapper.Value(response.body()?.result)
            } catch (e: Exception) {
                ResultWrapper.Error(e)
            }
        } else {
            try {
                // Unlike searchPlaces, this wraps a plain Exception, so callers that match on
                // NetworkErrorException will not catch a detail-lookup failure that way.
                throw Exception(response.errorBody()?.string())
            } catch (e: Exception) {
                ResultWrapper.Error(e)
            }
        }
    }
}
