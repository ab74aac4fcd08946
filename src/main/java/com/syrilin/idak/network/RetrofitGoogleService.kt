/*
 * Declares two Retrofit calls to the Google Places text search and place details JSON endpoints.
 * Each takes the API key as the key query parameter and returns the raw Response, so callers check
 * the status and body themselves.
 */
package com.syrilin.idak.network

import com.syrilin.idak.model.PlaceDetailResult
import com.syrilin.idak.model.PlaceResult

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Query

interface RetrofitGoogleService {
    @GET("/maps/api/place/textsearch/json")
    @Headers("Content-Type: application/json")
    suspend fun searchProperties(
        @Query("key") apiKey: String,
        @Query("query") query: String
    ): Response<PlaceResult>

    @GET("/maps/api/place/details/json")
    @Headers("Content-Type: application/json")
    suspend fun getPlaceDetails(
        @Query("key") apiKey: String,
        @Query("place_id") placeId: String
    ): Response<PlaceDetailResult>
}
