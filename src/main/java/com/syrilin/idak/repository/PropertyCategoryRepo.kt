/*
 * Declares two suspend lookups for the property category list, each returning a ResultWrapper that
 * holds an Exception or the list.
 */
package com.syrilin.idak.repository

import com.syrilin.idak.common.ResultWrapper
import com.syrilin.idak.model.PropertyCategory

interface PropertyCategoryRepo {

    suspend fun getPropertyCategories(): ResultWrapper<Exception, List<PropertyCategory>>

    suspend fun getPropertyCategoriesLocal(): ResultWrapper<Exception, List<PropertyCategory>>
}
