/*
 * Declares suspend calls for fetching boosting options and applying a coupon code, each returning
 * either an Exception or a result.
 */
package com.syrilin.idak.repository

import com.syrilin.idak.common.ResultWrapper
import com.syrilin.idak.model.ApplyCouponCodeResult
import com.syrilin.idak.model.BoostOptionResult

interface BoostingRepo {
    suspend fun getBoostingOptions(id: String): ResultWrapper<Exception, BoostOptionResult>

    suspend fun applyCouponCode(code: String, rateCardIdList: List<String>, listingId: String, firebaseId: String): ResultWrapper<Exception, ApplyCouponCodeResult>

}
