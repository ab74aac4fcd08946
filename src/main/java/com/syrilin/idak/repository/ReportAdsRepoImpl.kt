/*
 * Sends ad reports and fetches report reasons through RetrofitService, turning any non-successful
 * HTTP response into a thrown Exception inside ResultWrapper.build.
 */
package com.syrilin.idak.repository

import com.syrilin.idak.common.ResultWrapper
import com.syrilin.idak.model.ReportReason
import com.syrilin.idak.network.RetrofitService
import com.google.gson.Gson
import okhttp3.MediaType
import okhttp3.RequestBody

class ReportAdsRepoImpl(
    private val retrofitService: RetrofitService
): ReportAdsRepo{
    override suspend fun reportListingAd(
        listingId: String,
        message: String,
        userId: String,
        type: String,
        reviewId: String
    ): ResultWrapper<Exception, Any> {
        return ResultWrapper.build {
            // The keys of this map become the JSON field names of the request body, and reviewId
            // goes out under the key reviewReasonId.
            val map : HashMap<String, String> = HashMap<String, String>().apply {
                put("listingId", listingId)
                put("message", message)
                put("userId", userId)
                put("type", type)
                put("reviewReasonId", reviewId)
            }
            val jsonString  = Gson().toJson(map)
            // Gson serialises the map, and the result is posted as a raw JSON body rather than as
            // form or query fields.
            val body : RequestBody =
                RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonString.toString())
            val response = retrofitService.reportListingAds(body)
            if(response.isSuccessful){
                response.body()!!
            }else{
                // The message is the raw response's string form, not its error body, so it carries
                // the status and URL rather than the server's text.
                throw Exception(response.raw().toString())
            }
        }
    }

    override suspend fun getReportReasons(): ResultWrapper<Exception, List<ReportReason>> {
        return ResultWrapper.build {
            val response = retrofitService.getReportReasons()
            if(response.isSuccessful){
                response.body()!!
            }else{
                throw Exception(response.raw().toString())
            }
        }
    }
}
