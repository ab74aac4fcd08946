/*
 * Fetches the notification list for a Firebase id through RetrofitService and passes each outcome
 * to ResultWrapper.build: the response body on success, otherwise a block that throws.
 */
package com.syrilin.idak.repository

import com.syrilin.idak.common.ResultWrapper
import com.syrilin.idak.model.Notification
import com.syrilin.idak.network.RetrofitService

class NotificationRepoImpl(
    private val retrofitService: RetrofitService
) : NotificationRepo {
    override suspend fun getNotifications(firebaseId: String): ResultWrapper<Exception, List<Notification>> {
        return try {
            val response = retrofitService.getNotifications(firebaseId)
            if (response.isSuccessful) {
                ResultWrapper.build {
                    response.body()!!
                }
            } else  ResultWrapper.build {
                // The exception message is the raw HTTP response's string form, not the error
                // body.
                throw Exception(response.raw().toString())
            }
        } catch (e: Exception) {
            ResultWrapper.build {
                throw e
            }
        }
    }
}
