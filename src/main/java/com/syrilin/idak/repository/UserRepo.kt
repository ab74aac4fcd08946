/*
 * Declares the suspend contract for user accounts and for the ads and wish list tied to them;
 * every call returns a ResultWrapper of an Exception or its value.
 */
package com.syrilin.idak.repository

import com.syrilin.idak.Constants
import com.syrilin.idak.common.ResultWrapper
import com.syrilin.idak.model.Listing
import com.syrilin.idak.model.ListingVisibilityChangeResult
import com.syrilin.idak.model.MyAdModel
import com.syrilin.idak.model.TokenModel
import com.syrilin.idak.model.User

interface UserRepo {
    /**
     * A user is looked up by firebaseId, while the other calls take a userId.
     */
    suspend fun getUser(firebaseId : String) : ResultWrapper<Exception, User>
    suspend fun saveUser(user : User) : ResultWrapper<Exception, User>
    suspend fun addToWishList(userId: String, type: Constants.ListingType, listingId: String, add: Boolean): ResultWrapper<Exception, Any>
    suspend fun changeListingVisibility(userId: String, visibility: Constants.ListingVisibility, listingId : String) : ResultWrapper<Exception, ListingVisibilityChangeResult>
    suspend fun getMyAds(userId: String) : ResultWrapper<Exception, List<MyAdModel>>
    suspend fun getWishList(userId: String) : ResultWrapper<Exception,List<Listing>>
    suspend fun updateToken(tokenModel: TokenModel) : ResultWrapper<Exception,Any>
    suspend fun getMyProperties(userId: String) : ResultWrapper<Exception,List<Listing>>
    /**
     * Here adType and newStatus are plain strings, whereas addToWishList and
     * changeListingVisibility take Constants enum types.
     */
    suspend fun changeUserAdStatus(userId: String,adType : String,adId : String,newStatus : String,message : String) : ResultWrapper<Exception,Any>
}
