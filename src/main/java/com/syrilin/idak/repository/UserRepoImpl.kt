/*
 * Implements the user repository by turning each call into a request on RetrofitService and each
 * reply into a ResultWrapper. Request bodies are built by hand as JSONObjects and sent as UTF-8
 * JSON. A 2xx reply yields its body. Any other status becomes a NetworkErrorException carrying the
 * error body's text, thrown inside ResultWrapper.runCatching so it comes back as a failed result.
 * Only the methods wrapped in try also turn exceptions from building or sending the request into
 * results; saveUser, getUser and updateToken let those escape to the caller.
 */
package com.syrilin.idak.repository

import android.accounts.NetworkErrorException

import com.syrilin.idak.Constants
import com.syrilin.idak.common.ResultWrapper
import com.syrilin.idak.model.Listing
import com.syrilin.idak.model.ListingVisibilityChangeResult
import com.syrilin.idak.model.MyAdModel
import com.syrilin.idak.model.TokenModel
import com.syrilin.idak.model.User
import com.syrilin.idak.network.RetrofitService

import okhttp3.MediaType
import okhttp3.RequestBody

import org.json.JSONObject

/**
 * Holds no state beyond the injected service, so each method's outcome depends only on its
 * arguments and the server's reply.
 */
class UserRepoImpl(private val retrofitService: RetrofitService) : UserRepo {
    override suspend fun saveUser(user: User): ResultWrapper<Exception, User> {
        // With Android's org.json, putting a null value removes the key instead of writing JSON
        // null, so any unset user field is left out of the body; note profileImageUrl is sent
        // under the key profileUrl.
        val userJson = JSONObject()
        userJson.put("firebaseId", user.firebaseId)
        userJson.put("userName", user.userName)
        userJson.put("email", user.email)
        userJson.put("profileUrl", user.profileImageUrl)
        userJson.put("phoneNumber", user.phoneNumber)
        userJson.put("firebaseToken", user.firebaseToken)

        // The charset parameter makes OkHttp encode the JSON string as UTF-8, so non-ASCII names
        // and emails are sent intact.
        val requestData = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            userJson.toString()
        )

        // Called outside any try, so a network failure or other exception from the call itself
        // propagates out of saveUser instead of becoming a failed result.
        val response = retrofitService.setUser(requestData)

        return if(response.isSuccessful){
            ResultWrapper.runCatching {
                // A 2xx reply with no body gives null here, which Value allows.
                response.body()
            }
        } else {
            ResultWrapper.runCatching {
                // If the server sent no error body, the template turns the null into the text
                // "null", so the message reads null rather than being absent.
                throw NetworkErrorException("${response.errorBody()?.string()}")
            }
        }
    }

    override suspend fun getUser(firebaseId: String): ResultWrapper<Exception, User> {
        // As in saveUser, exceptions thrown by this call are not caught here and reach the caller.
        val response = retrofitService.getUser(firebaseId)

        return if(response.isSuccessful){
            ResultWrapper.runCatching {
                response.body()
            }
        } else {
            ResultWrapper.runCatching {
                throw NetworkErrorException("${response.errorBody()?.string()}")
            }
        }
    }

    /**
     * Sends only the id and token pair, for example {"firebaseId":"a","firebaseToken":"t"}, and
     * returns whatever body the server answers with, which may be null.
     */
    override suspend fun updateToken(tokenModel: TokenModel): ResultWrapper<Exception, Any> {
        val tokenJson = JSONObject()
        tokenJson.put("firebaseId", tokenModel.firebaseId)
        tokenJson.put("firebaseToken", tokenModel.firebaseToken)

        val requestData = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            tokenJson.toString()
        )

        val response = retrofitService.updateToken(requestData)

        return if(response.isSuccessful){
            ResultWrapper.runCatching {
                response.body()
            }
        } else {
            ResultWrapper.runCatching {
                throw NetworkErrorException("${response.errorBody()?.string()}")
            }
        }
    }

    override suspend fun getMyAds(userId: String): ResultWrapper<Exception, List<MyAdModel>> {
        // The outer try catches anything thrown while sending the request and rethrows it inside
        // runCatching, so callers get a failure result instead of an exception.
        return try {
            val response = retrofitService.getUserAds(userId)

            if(response.isSuccessful){
                ResultWrapper.runCatching {
                    // Unlike the methods that use !!, a 2xx reply without a body passes null
                    // through here.
                    response.body()
                }
            } else {
                ResultWrapper.runCatching {
                    throw NetworkErrorException("${response.errorBody()?.string()}")
                }
            }

        } catch (e: Exception){
            ResultWrapper.runCatching {
                throw e
            }
        }
    }

    override suspend fun changeUserAdStatus(
        userId: String,
        adType: String,
        adId: String,
        newStatus: String,
        message: String
    ): ResultWrapper<Exception, Any> {
        return try {
            val requestJson = JSONObject()
            // The user id travels under the key firebaseId here, not userId as in the wishlist and
            // visibility requests.
            requestJson.put("firebaseId", userId)
            requestJson.put("type", adType)
            requestJson.put("adId", adId)
            requestJson.put("status", newStatus)
            requestJson.put("message", message)

            val requestData = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                requestJson.toString()
            )

            val response = retrofitService.changeUserAdStatus(requestData)
            if(response.isSuccessful){
                ResultWrapper.runCatching {
                    // The !! turns a 2xx reply with no body into a NullPointerException inside
                    // runCatching, so it is reported as a failure rather than as a null value.
                    response.body()!!
                }
            } else {
                ResultWrapper.runCatching {
                    throw NetworkErrorException("${response.errorBody()?.string()}")
                }
            }
        } catch (e: Exception){
            ResultWrapper.runCatching {
                throw e
            }
        }
    }

    override suspend fun addToWishList(
        userId: String,
        type: Constants.ListingType,
        listingId: String,
        add: Boolean
    ): ResultWrapper<Exception, Any> {
        return try {
            val requestJson = JSONObject()
            requestJson.put("listingType", type.type)
            requestJson.put("userId", userId)
            requestJson.put("listingId", listingId)

            val requestData = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                requestJson.toString()
            )

            // The add flag only chooses the endpoint: true posts to addToWishList, false to
            // removeFromWishList, and both get the same body of listingType, userId and listingId.
            val response = if(add){
                retrofitService.addToWishList(requestData)
            } else {
                retrofitService.removeFromWishList(requestData)
            }

            if(response.isSuccessful){
                ResultWrapper.runCatching {
                    response.body()!!
                }
            } else {
                ResultWrapper.runCatching {
                    throw NetworkErrorException("${response.errorBody()?.string()}")
                }
            }

        } catch (e: Exception){
            ResultWrapper.runCatching {
                throw e
            }
        }
    }

    override suspend fun getWishList(userId: String): ResultWrapper<Exception, List<Listing>> {
        return try {
            val response = retrofitService.getWishList(userId)

            if(response.isSuccessful){
                ResultWrapper.runCatching {
                    // Because of !!, an empty wishlist must arrive as an empty JSON array rather
                    // than an empty reply to count as success.
                    response.body()!!
                }
            } else {
                ResultWrapper.runCatching {
                    throw NetworkErrorException("${response.errorBody()?.string()}")
                }
            }
        } catch (e: Exception){
            ResultWrapper.runCatching {
                throw e
            }
        }
    }

    override suspend fun changeListingVisibility(
        userId: String,
        visibility: Constants.ListingVisibility,
        listingId: String
    ): ResultWrapper<Exception, ListingVisibilityChangeResult> {
        // Any JSONException from building the body is caught by this try as well and returned as a
        // failure.
        return try {
            val requestJson = JSONObject()
            requestJson.put("userId", userId)
            requestJson.put("listingId", listingId)
            // The visibility is sent as its type value under the key status, alongside userId and
            // listingId.
            requestJson.put("status", visibility.type)

            val requestData = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                requestJson.toString()
            )

            val response = retrofitService.changeListingVisibility(requestData)

            if(response.isSuccessful){
                ResultWrapper.runCatching {
                    response.body()!!
                }
            } else {
                ResultWrapper.runCatching {
                    throw NetworkErrorException("${response.errorBody()?.string()}")
                }
            }
        } catch (e: Exception){
            ResultWrapper.runCatching {
                throw e
            }
        }
    }

    /**
     * Fetches through getMyListings; like getMyAds it lets a missing body through as null, and
     * like the other try-wrapped methods it reports thrown exceptions as failures.
     */
    override suspend fun getMyProperties(userId: String): ResultWrapper<Exception, List<Listing>> {
        return try {
            val response = retrofitService.getMyListings(userId)

            if(response.isSuccessful){
                ResultWrapper.runCatching {
                    response.body()
                }
            } else {
                ResultWrapper.runCatching {
                    throw NetworkErrorException("${response.errorBody()?.string()}")
                }
            }
        } catch (e: Exception){
            ResultWrapper.runCatching {
                throw e
            }
        }
    }
}
