/*
 * Declares the listing operations a repository must provide. Each is a suspend call that reports
 * failure as an Exception inside ResultWrapper instead of throwing. Creation and update share one
 * parameter model, while the lookups by id return a single-listing result model.
 */
package com.syrilin.idak.repository

import com.syrilin.idak.common.ResultWrapper
import com.syrilin.idak.model.CreateListingAdParamsModel
import com.syrilin.idak.model.Listing
import com.syrilin.idak.model.ListingStatus
import com.syrilin.idak.model.ListingTagsByCategory
import com.syrilin.idak.model.SingleListingResultModel
import com.syrilin.idak.model.VehicleType

import java.util.ArrayList
import java.util.HashMap

interface ListingRepo {
    suspend fun getVehicleTypes(): ResultWrapper<Exception, List<VehicleType>>
    suspend fun getNearByListing(parms: HashMap<String, String>): ResultWrapper<Exception, List<Listing>>
    /**
     * Unlike getNearByListing, this filter map takes Any? values, so nullable and non-string
     * entries can be passed.
     */
    suspend fun getListingsWithFilters(parms: HashMap<String, Any?>): ResultWrapper<Exception, List<Listing>>
    /**
     * Only userId may be null here, and the coordinates are passed as strings.
     */
    suspend fun getSingleListing(userId: String?, id: String, lat:String, lng:String): ResultWrapper<Exception, SingleListingResultModel>
    suspend fun getListingById(id: String): ResultWrapper<Exception, SingleListingResultModel>
    suspend fun getListingTagsByCategory(selectedSubCategories: ArrayList<String>): ResultWrapper<Exception, ArrayList<ListingTagsByCategory>>
    suspend fun createListingAd(paramsModel : CreateListingAdParamsModel): ResultWrapper<Exception, Listing>
    suspend fun updateListingAd(listingId : String, paramsModel: CreateListingAdParamsModel): ResultWrapper<Exception, Listing>
    suspend fun getListingStatus(listingId: String): ResultWrapper<Exception, ListingStatus>
}
