/*
 * Implements the boosting calls over RetrofitService. Each method awaits one HTTP response, wraps
 * a successful body in ResultWrapper.Value and turns any failure into ResultWrapper.Error. A
 * non-success status is thrown as a NetworkErrorException carrying the error body text, so one
 * catch block handles both HTTP errors and thrown exceptions.
 */
package com.syrilin.idak.repository

import android.accounts.NetworkErrorException
import com.syrilin.idak.common.ResultWrapper
import com.syrilin.idak.db.AppDatabase
import com.syrilin.idak.model.ApplyCouponCodeResult
import com.syrilin.idak.model.BoostOptionResult
import com.syrilin.idak.network.RetrofitService
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONObject

class BoostingRepoImpl(
    private val database: AppDatabase, private val retrofitService: RetrofitService
) : BoostingRepo {

    override suspend fun getBoostingOptions(id: String): ResultWrapper<Exception, BoostOptionResult> {
        return try {
            val boostOptionResult = retrofitService.getBoostOptions(id)
            if (boostOptionResult.isSuccessful) {
                // body() may be null even on success, so the Value can hold null.
                return ResultWrapper.Value(boostOptionResult.body())
            } else {
                throw NetworkErrorException(boostOptionResult.errorBody()?.string())
            }
        } catch (e: Exception) {
            return ResultWrapper.Error(e)
        }
    }

    override suspend fun applyCouponCode(code: String, rateCardIdList: List<String>, listingId: String, firebaseId: String): ResultWrapper<Exception, ApplyCouponCodeResult> {
        return try {
            // Builds the JSON request by hand: the id list becomes a JSON array under
            // rateCardIdArray, and firebaseId is sent as userId.
            val listId = JSONArray(rateCardIdList)
            val jsonObject = JSONObject()

            jsonObject.put("code", code)
            jsonObject.put("rateCardIdArray", listId)
            jsonObject.put("listingId", listingId)
            jsonObject.put("userId", firebaseId)

            // Sent as a raw UTF-8 JSON body rather than as form fields.
            val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString())
            val boostOptionResult = retrofitService.applyCouponCode(body)
            if (boostOptionResult.isSuccessful) {
                return ResultWrapper.Value(boostOptionResult.body())
            } else {
                throw NetworkErrorException(boostOptionResult.errorBody()?.string())
            }
        } catch (e: Exception) {
            return ResultWrapper.Error(e)
        }
    }


}
