/*
 * Fetches listings, vehicle types, listing status and tags from a Retrofit service and turns each
 * HTTP response into a ResultWrapper. Every method follows the same path: build query parameters
 * or a JSON request body, call one endpoint, and pass the body to ResultWrapper.build on success.
 * On a non-success status, the method instead throws an exception inside ResultWrapper.build that
 * carries the error text. Any exception escaping the try block, such as a network failure or a
 * failed cast, is returned as ResultWrapper.Error instead of propagating. Only getVehicleTypes
 * uses the database, and only to write the fetched types into it.
 */
package com.syrilin.idak.repository

import android.accounts.NetworkErrorException

import com.syrilin.idak.common.ResultWrapper
import com.syrilin.idak.db.AppDatabase
import com.syrilin.idak.model.CreateListingAdParamsModel
import com.syrilin.idak.model.Listing
import com.syrilin.idak.model.ListingStatus
import com.syrilin.idak.model.ListingTagsByCategory
import com.syrilin.idak.model.SingleListingResultModel
import com.syrilin.idak.model.VehicleType
import com.syrilin.idak.network.ApiParameters
import com.syrilin.idak.network.RetrofitService
import com.google.gson.Gson

import okhttp3.MediaType
import okhttp3.RequestBody

import org.json.JSONArray
import org.json.JSONObject

/**
 * Both dependencies are supplied by the caller, and the class keeps no other state between calls.
 */
class ListingRepoImpl(
    private val database: AppDatabase,
    private val retrofitService: RetrofitService
) : ListingRepo {
    /**
     * The parameter map is passed unchanged to the endpoint. On a non-success status, the error
     * body text becomes the exception message, or null if the response has no error body.
     */
    override suspend fun getNearByListing(parms: HashMap<String, String>): ResultWrapper<Exception, List<Listing>> {
        return try {
            var response = retrofitService.getNearByListing(parms)

            if (response.isSuccessful) {
                ResultWrapper.build { response.body() as List<Listing> }
            } else {
                ResultWrapper.build { throw Exception(response.errorBody()?.string()) }
            }

        } catch (e: Exception) {
            ResultWrapper.Error(e)
        }
    }

    override suspend fun getVehicleTypes(): ResultWrapper<Exception, List<VehicleType>> {
        return try {
            var local = database.vehicleTypeDao().getAll()

            var response = retrofitService.getVehicleTypes()
            if (response.isSuccessful) {
                // Store the fetched types locally before returning them
                ResultWrapper.build {
                    // The insert runs before the list is returned. A null body makes the !! throw
                    // before anything is stored or returned.
                    database.vehicleTypeDao().insert(response.body()!!)
                    response.body() as List<VehicleType>
                }
            } else {
                // A failed response here is reported as NetworkErrorException rather than the
                // plain Exception used by the other methods, so this failure can be told apart by
                // type.
                ResultWrapper.build { throw NetworkErrorException(response.errorBody()?.string()) }
            }


        } catch (e: Exception) {
            ResultWrapper.Error(e)
        }
    }

    override suspend fun getListingsWithFilters(parms: HashMap<String, Any?>): ResultWrapper<Exception, List<Listing>> {
        try {
            // Tags go into the JSON body only when present. The cast assumes a List, and any other
            // value throws a ClassCastException that the outer catch returns as an error. For
            // example, tags ["suv","4x4"] give the body {"tags":["suv","4x4"]}, while missing or
            // null tags give {}.
            val tags = parms[ApiParameters.ListingFilters.tags]
            val json = JSONObject()

            if (tags != null) {
                val jsonArray = JSONArray(tags as List<String>)
                json.put("tags", jsonArray)
            }


            // The body is built even when no tags were added, so this request always carries a
            // JSON object.
            val requestBody = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"), json.toString()
            )

            val hashMap = HashMap<String, String>()

            // Every entry, including tags, is also copied into the query map through toString. A
            // null value is left out.
            for (param in parms) {
                if (param.value != null) hashMap[param.key] = param.value.toString()
            }

            var response = retrofitService.getListings(hashMap, requestBody)

            if (response.isSuccessful) {
                return ResultWrapper.build {
                    response.body() as List<Listing>
                }
            } else {
                return ResultWrapper.build { throw Exception(response.errorBody()?.string()) }
            }


        } catch (e: Exception) {
            return ResultWrapper.Error(e)
        }
    }

    override suspend fun getListingById(id: String): ResultWrapper<Exception, SingleListingResultModel> {
        try {

            val hashMap = HashMap<String, String>()

            // Only the id is sent here, while getSingleListing calls the same endpoint with the
            // location and an optional user added.
            hashMap["id"] = id

            var response = retrofitService.getListingsById(hashMap)

            if (response.isSuccessful) {
                return ResultWrapper.build {
                    response.body() as SingleListingResultModel
                }
            } else {
                return ResultWrapper.build { throw Exception(response.errorBody()?.string()) }
            }


        } catch (e: Exception) {
            return ResultWrapper.Error(e)
        }
    }

    override suspend fun getListingStatus(listingId: String): ResultWrapper<Exception, ListingStatus> {
        return try {
            // The id is handed to the endpoint directly rather than through a parameter map.
            val response = retrofitService.getListingStatus(listingId)
            if (response.isSuccessful) {
                ResultWrapper.build { response.body() as ListingStatus }
            } else {
                ResultWrapper.build { throw Exception(response.errorBody()?.string()) }
            }
        } catch (e: java.lang.Exception) {
            ResultWrapper.Error(e)
        }
    }

    override suspend fun getSingleListing(
        userId: String?,
        id: String,
        lat: String,
        lng: String
    ): ResultWrapper<Exception, SingleListingResultModel> {
        try {
            val hashMap = HashMap<String, String>()

            hashMap["id"] = id
            hashMap["lat"] = lat
            hashMap["lng"] = lng
            // A null userId leaves the key out entirely, so such a request carries only id, lat
            // and lng.
            if (userId != null)
                hashMap["userId"] = userId

            val response = retrofitService.getListingsById(hashMap)

            return if (response.isSuccessful) {
                ResultWrapper.build {
                    response.body() as SingleListingResultModel
                }
            } else {
                ResultWrapper.build { throw Exception(response.errorBody()?.string()) }
            }
        } catch (e: Exception) {
            return ResultWrapper.Error(e)
        }
    }

    override suspend fun createListingAd(paramsModel: CreateListingAdParamsModel): ResultWrapper<Exception, Listing> {
        return try {

            val gson = Gson()
            // Gson serializes the whole model into the body, and by default it omits fields that
            // are null, so only set fields are sent.
            val json = gson.toJson(paramsModel, CreateListingAdParamsModel::class.java)

            val requestBody = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"), json.toString()
            )

            val response = retrofitService.createListingAd(requestBody)

            if (response.isSuccessful) {
                // A null body makes the !! throw inside ResultWrapper.build, not in the outer try.
                ResultWrapper.build { response.body()!! }
            } else {
                // The error text comes from the raw response's description, which gives the
                // protocol, code, message and URL rather than the server's error body.
                ResultWrapper.build { throw Exception(response.raw().toString()) }
            }

        } catch (e: Exception) {
            ResultWrapper.Error(e)
        }
    }

    override suspend fun updateListingAd(
        listingId: String,
        paramsModel: CreateListingAdParamsModel
    ): ResultWrapper<Exception, Listing> {
        return try {
            // The caller's model is changed in place, so listingId stays set on that object after
            // the call. The id travels inside the JSON body, not in the query.
            paramsModel.listingId = listingId
            val gson = Gson()
            val json = gson.toJson(paramsModel, CreateListingAdParamsModel::class.java)

            val requestBody = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"), json.toString()
            )

            val response = retrofitService.updateListingAd(requestBody)

            if (response.isSuccessful) {
                ResultWrapper.build { response.body()!! }
            } else {
                ResultWrapper.build { throw Exception(response.raw().toString()) }
            }

        } catch (e: Exception) {
            ResultWrapper.Error(e)
        }
    }

    override suspend fun getListingTagsByCategory(selectedSubCategories: ArrayList<String>): ResultWrapper<Exception, ArrayList<ListingTagsByCategory>> {
        return try {
            val jsonBody = JSONObject()
            val jsonArray = JSONArray()
            // Ids are copied in their list order, and an empty list still sends
            // {"subCategoryIds":[]}.
            for (id in selectedSubCategories) {
                jsonArray.put(id)
            }
            jsonBody.put("subCategoryIds", jsonArray)
            val requestBody = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"), jsonBody.toString()
            )

            val response = retrofitService.getListingTagsByCategory(requestBody)

            if (response.isSuccessful) {
                ResultWrapper.build {
                    response.body()!!
                }
            } else {
                // As in the listing-ad methods, the failure message is the raw response
                // description, not the error body.
                ResultWrapper.build { throw Exception(response.raw().toString()) }
            }

        } catch (e: Exception) {
            ResultWrapper.Error(e)
        }
    }

}
