/*
 * Returns the city list from citiesDao when it has rows, otherwise from RetrofitService; an
 * exception from either source becomes ResultWrapper.Error.
 */
package com.syrilin.idak.repository

import android.accounts.NetworkErrorException
import com.syrilin.idak.common.ResultWrapper
import com.syrilin.idak.db.AppDatabase
import com.syrilin.idak.model.AddressLocation
import com.syrilin.idak.network.RetrofitService

class CitiesRepoImpl(
    private val database: AppDatabase, private val retrofitService: RetrofitService
) : CitiesRepo {

    // Serve cached cities when present, otherwise fetch them and store them locally.
    override suspend fun getCities(): ResultWrapper<Exception, List<AddressLocation>> = try {
        val localList = database.citiesDao().getAll()
        // A null or an empty local result both count as a cache miss, so while the table stays
        // empty, every call goes to the network.
        if (localList?.isNotEmpty() == true){
            ResultWrapper.Value(localList)
        } else {
            val response = retrofitService.getCities()
            if (response.isSuccessful) {
                response.body()?.let {
                    database.citiesDao().insert(it)
                }
            } else {
                throw NetworkErrorException(response.errorBody()?.string())
            }
            ResultWrapper.Value(response.body())
        }
    } catch (e: Exception) {
        ResultWrapper.Error(e)
    }

}
