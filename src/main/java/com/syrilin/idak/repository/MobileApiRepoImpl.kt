/*
 * Fetches home, category, FAQ and recent-listing data through the Retrofit service and turns each
 * HTTP outcome into a ResultWrapper, so callers get a Value or an Error instead of a thrown
 * exception. Each method follows the same path. It calls the service and returns Value with the
 * response body on success. Otherwise it builds an exception whose message is the error body text,
 * and it wraps anything thrown by the call itself as an Error. Two methods build a query map
 * before the call, one of them from coordinates read at call time.
 */
package com.syrilin.idak.repository

import android.accounts.NetworkErrorException

import com.syrilin.idak.IdakApplzication
import com.syrilin.idak.common.ResultWrapper
import com.syrilin.idak.db.AppDatabase
import com.syrilin.idak.model.FaqModel
import com.syrilin.idak.model.HomeData
import com.syrilin.idak.model.MainCategory
import com.syrilin.idak.model.RecentListing
import com.syrilin.idak.model.SubCategory
import com.syrilin.idak.network.RetrofitService

class MobileApiRepoImpl(
    private val database: AppDatabase,
    private val retrofitService: RetrofitService
) :
    MobileApiRepo {
    /**
     * userId may be null and is handed to getHome unchanged.
     */
    override suspend fun getHomePageData(userId: String?): ResultWrapper<Exception, HomeData> {
        return try {
            val response = retrofitService.getHome(userId)
            // isSuccessful means a status from 200 to 299; the body is then wrapped as returned,
            // with no null check.
            if (response.isSuccessful) {
                try {
                    ResultWrapper.Value(response.body())
                } catch (e: Exception) {
                    ResultWrapper.Error(e)
                }
            } else {
                try {
                    // The exception is thrown only so the catch below can wrap it. Its message is
                    // the raw error body text, or the text "null" when there is no error body; a
                    // 404 with body {"msg":"x"} gives the message {"msg":"x"}.
                    throw Exception("${response.errorBody()?.string()}")
                } catch (e: Exception) {
                    ResultWrapper.Error(e)
                }
            }
        } catch (e: Exception) {
            // Catches failures from the service call itself, such as I/O errors, so they come back
            // as Error instead of propagating.
            ResultWrapper.Error(e)
        }
    }

    override suspend fun getSubCategories(mainCategoryId: String): ResultWrapper<Exception, List<SubCategory>> {
        return try {
            val response = retrofitService.getSubCategoriesByMainId(mainCategoryId)
            if (response.isSuccessful) {
                try {
                    ResultWrapper.Value(response.body())
                } catch (e: Exception) {
                    ResultWrapper.Error(e)
                }
            } else {
                try {
                    throw Exception("${response.errorBody()?.string()}")
                } catch (e: Exception) {
                    ResultWrapper.Error(e)
                }
            }
        } catch (e: Exception) {
            ResultWrapper.Error(e)
        }
    }

    override suspend fun getMainCategories(): ResultWrapper<Exception, List<MainCategory>> {
        return try {
            val response = retrofitService.getMainCategories()
            if (response.isSuccessful) {
                try {
                    ResultWrapper.Value(response.body())
                } catch (e: Exception) {
                    ResultWrapper.Error(e)
                }
            } else {
                try {
                    throw Exception("${response.errorBody()?.string()}")
                } catch (e: Exception) {
                    ResultWrapper.Error(e)
                }
            }
        } catch (e: Exception) {
            ResultWrapper.Error(e)
        }
    }

    override suspend fun getFaqs(): ResultWrapper<Exception, List<FaqModel>> {
        return try {
            val response = retrofitService.getFAQ()
            if (response.isSuccessful) {
                try {
                    ResultWrapper.Value(response.body())
                } catch (e: Exception) {
                    ResultWrapper.Error(e)
                }
            } else {
                try {
                    // From here on, HTTP failures are NetworkErrorException rather than plain
                    // Exception, so callers that check the exception type see a different class
                    // for the same kind of failure.
                    throw NetworkErrorException("${response.errorBody()?.string()}")
                } catch (e: Exception) {
                    ResultWrapper.Error(e)
                }
            }
        } catch (e: Exception) {
            ResultWrapper.Error(e)
        }
    }

    override suspend fun getSubCategory(subCategoryId: String): ResultWrapper<Exception, SubCategory> {
        return try {
            // The service takes the id as a one-entry map keyed subCategoryId.
            val map = HashMap<String, String>().apply {
                put("subCategoryId", subCategoryId)
            }
            val response = retrofitService.getSubCategory(map)
            if (response.isSuccessful) {
                try {
                    ResultWrapper.Value(response.body())
                } catch (e: Exception) {
                    ResultWrapper.Error(e)
                }
            } else {
                try {
                    throw NetworkErrorException("${response.errorBody()?.string()}")
                } catch (e: Exception) {
                    ResultWrapper.Error(e)
                }
            }
        } catch (e: Exception) {
            ResultWrapper.Error(e)
        }
    }

    override suspend fun getRecentListings(): ResultWrapper<Exception, List<RecentListing>> {
        return try {
            val map = HashMap<String, String>().apply {
                // The coordinates are read from the application object on each call and sent as
                // their toString text, so 12.5 is sent as "12.5".
                put("lat", IdakApplzication.currentLat.toString())
                put("lng", IdakApplzication.currentLng.toString())
            }
            val response = retrofitService.getRecentListing(map)
            if (response.isSuccessful) {
                try {
                    ResultWrapper.Value(response.body())
                } catch (e: Exception) {
                    ResultWrapper.Error(e)
                }
            } else {
                try {
                    throw NetworkErrorException("${response.errorBody()?.string()}")
                } catch (e: Exception) {
                    ResultWrapper.Error(e)
                }
            }
        } catch (e: Exception) {
            ResultWrapper.Error(e)
        }
    }
}
