/*
 * Declares catalogue and home-screen reads, each a suspend call that wraps its data or an
 * Exception in ResultWrapper.
 */
package com.syrilin.idak.repository

import com.syrilin.idak.common.ResultWrapper
import com.syrilin.idak.model.FaqModel
import com.syrilin.idak.model.HomeData
import com.syrilin.idak.model.MainCategory
import com.syrilin.idak.model.RecentListing
import com.syrilin.idak.model.SubCategory

interface MobileApiRepo {
    suspend fun getMainCategories(): ResultWrapper<Exception, List<MainCategory>>
    suspend fun getSubCategories(mainCategoryId: String): ResultWrapper<Exception, List<SubCategory>>
    suspend fun getSubCategory(subCategoryId: String): ResultWrapper<Exception, SubCategory>
    /**
     * userId is nullable, so home data can be requested without a user.
     */
    suspend fun getHomePageData(userId: String?): ResultWrapper<Exception, HomeData>
    suspend fun getFaqs(): ResultWrapper<Exception, List<FaqModel>>
    suspend fun getRecentListings(): ResultWrapper<Exception, List<RecentListing>>
}
