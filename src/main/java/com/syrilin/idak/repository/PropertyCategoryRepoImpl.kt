/*
 * Fetches property categories from the remote service and caches a successful response in the
 * local database, or reads that database directly; each result is built inside
 * ResultWrapper.build.
 */
package com.syrilin.idak.repository

import android.accounts.NetworkErrorException
import com.syrilin.idak.common.ResultWrapper
import com.syrilin.idak.db.AppDatabase
import com.syrilin.idak.model.PropertyCategory
import com.syrilin.idak.network.RetrofitService

class PropertyCategoryRepoImpl(
    private val retrofitService: RetrofitService,
    private val appDatabase: AppDatabase
) : PropertyCategoryRepo {

    override suspend fun getPropertyCategories(): ResultWrapper<Exception, List<PropertyCategory>> {
        return ResultWrapper.build {
            val response = retrofitService.getPropertyCategories()
            if (response.isSuccessful) {
                // The fetched list is stored locally before it is returned, so
                // getPropertyCategoriesLocal can serve it later; a null body makes the !! throw
                // before anything is saved.
                appDatabase.propertyCategoryDao().insert(response.body()!!)
                response.body()
            } else {
                throw NetworkErrorException(response.errorBody()?.string())
            }
        }
    }

    override suspend fun getPropertyCategoriesLocal(): ResultWrapper<Exception, List<PropertyCategory>> =
        ResultWrapper.build {
            appDatabase.propertyCategoryDao().getAll()
        }

}
