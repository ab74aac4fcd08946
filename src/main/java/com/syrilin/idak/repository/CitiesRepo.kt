package com.syrilin.idak.repository

import com.syrilin.idak.common.ResultWrapper
import com.syrilin.idak.model.AddressLocation

interface CitiesRepo {
    /**
     * Failures, including a non-2xx response, come back as ResultWrapper.Error.
     */
    suspend fun getCities(): ResultWrapper<Exception, List<AddressLocation>>
}
