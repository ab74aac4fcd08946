/*
 * Creates and updates rental and shared transport ads and fetches vehicle types through the
 * Retrofit service, wrapping each outcome in ResultWrapper. Every method catches any Exception and
 * returns ResultWrapper.Error, so callers get a value instead of a throw. A response that is not
 * successful becomes a NetworkErrorException whose message is the error body text. Create calls
 * send the model itself as JSON, while update calls nest it under "data" next to "id".
 */
package com.syrilin.idak.repository

import android.accounts.NetworkErrorException
import com.syrilin.idak.common.ResultWrapper
import com.syrilin.idak.db.AppDatabase
import com.syrilin.idak.model.CreateRentalTransportAdParamsModel
import com.syrilin.idak.model.CreateSharedTransportAdParamsModel
import com.syrilin.idak.model.VehicleType
import com.syrilin.idak.network.RetrofitService
import com.google.gson.Gson
import okhttp3.MediaType
import okhttp3.RequestBody

class VehicleRepoImpl(private val retrofitService: RetrofitService, private val appDatabase: AppDatabase) :
    VehicleRepo {

    /**
     * Queries the network on each call and writes the received list through the vehicle type DAO
     * only after a successful response.
     */
    override suspend fun getVehicleTypes(): ResultWrapper<Exception, List<VehicleType>> {
        return try {
            val localData = appDatabase.vehicleTypeDao().getAll()
            val response = retrofitService.getVehicleTypes()
            if (response.isSuccessful) {
                // A successful response with no body throws NullPointerException here, so nothing
                // is inserted and the catch returns Error.
                appDatabase.vehicleTypeDao().insert(response.body()!!)
                ResultWrapper.Value(response.body())
            } else
                throw NetworkErrorException("${response.errorBody()?.string()}")
        } catch (err: Exception) {
            // Also catches database failures, so a failed insert after a successful request still
            // yields Error rather than the list.
            ResultWrapper.Error(err)
        }
    }

    override suspend fun createRentalTransportAd(paramsModel: CreateRentalTransportAdParamsModel): ResultWrapper<Exception, Any> {
        return try {
            // Serializing against the declared class writes that class's fields as a flat JSON
            // object.
            val json = Gson().toJson(paramsModel,CreateRentalTransportAdParamsModel::class.java)
            val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
            val response = retrofitService.createRentalTransportAd(body)
            if (response.isSuccessful) {
                // The parsed body is returned untyped as Any, so callers must cast it themselves.
                ResultWrapper.Value(response.body()!!)
            } else {
                throw NetworkErrorException("${response.errorBody()?.string()}")
            }
        } catch (err: Exception) {
            ResultWrapper.Error(err)
        }
    }

    override suspend fun updateRentalTransportAd(
        vehicleId: String,
        paramsModel: CreateRentalTransportAdParamsModel
    ): ResultWrapper<Exception, Any> {
        return try {
            // Gson writes this map as an object such as {"id":"42","data":{...}}, with the model's
            // fields nested inside "data".
            val params: HashMap<String, Any> = HashMap()
            params["id"] = vehicleId
            params["data"] = paramsModel
            val json = Gson().toJson(params)
            val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString())
            // Rental and shared updates post to this same endpoint and differ only in the model
            // type placed under "data".
            val response = retrofitService.updateTransportAd(body)
            if (response.isSuccessful) {
                ResultWrapper.Value(response.body()!!)
            } else {
                throw NetworkErrorException("${response.errorBody()?.string()}")
            }
        } catch (err: Exception) {
            ResultWrapper.Error(err)
        }
    }

    override suspend fun createSharedTransportAd(paramsModel: CreateSharedTransportAdParamsModel): ResultWrapper<Exception, Any> {
        return try {
            val json = Gson().toJson(paramsModel,CreateSharedTransportAdParamsModel::class.java)
            val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
            val response = retrofitService.createSharedTransportAd(body)
            if (response.isSuccessful) {
                // As with rental ads, an empty successful body ends up as Error through the catch.
                ResultWrapper.Value(response.body()!!)
            } else {
                throw NetworkErrorException("${response.errorBody()?.string()}")
            }
        } catch (err: Exception) {
            ResultWrapper.Error(err)
        }
    }

    override suspend fun updateSharedTransportAd(
        vehicleId: String,
        paramsModel: CreateSharedTransportAdParamsModel
    ): ResultWrapper<Exception, Any> {
        return try {
            val params: HashMap<String, Any> = HashMap()
            params["id"] = vehicleId
            params["data"] = paramsModel
            val json = Gson().toJson(params)
            val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString())
            // Uses the same update endpoint as updateRentalTransportAd.
            val response = retrofitService.updateTransportAd(body)
            if (response.isSuccessful) {
                ResultWrapper.Value(response.body()!!)
            } else {
                throw NetworkErrorException("${response.errorBody()?.string()}")
            }
        } catch (err: Exception) {
            ResultWrapper.Error(err)
        }
    }
}
