/*
 * Declares how a user's notifications are loaded, keyed by Firebase id.
 */
package com.syrilin.idak.repository

import com.syrilin.idak.common.ResultWrapper
import com.syrilin.idak.model.Notification

interface NotificationRepo {
    suspend fun getNotifications(firebaseId: String): ResultWrapper<Exception, List<Notification>>
}
