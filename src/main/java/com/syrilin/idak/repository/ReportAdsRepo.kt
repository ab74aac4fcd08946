/*
 * Declares suspend calls to report a listing ad and to fetch the reasons a report can cite, both
 * wrapped in ResultWrapper.
 */
package com.syrilin.idak.repository

import com.syrilin.idak.common.ResultWrapper
import com.syrilin.idak.model.ReportReason

interface ReportAdsRepo {
    suspend fun reportListingAd(listingId: String,message: String,userId: String,type: String, reviewId:String) : ResultWrapper<Exception, Any>
    suspend fun getReportReasons() : ResultWrapper<Exception, List<ReportReason>>
}
