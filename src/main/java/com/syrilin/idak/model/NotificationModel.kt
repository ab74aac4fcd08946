package com.syrilin.idak.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The single row (id 1) of the `NOTIFICATION` table that holds the unread notification count.
 */
@Entity(tableName = "NOTIFICATION")
data class NotificationModel(
    @PrimaryKey
    var id: Int = 1,
    var notification_count: Int? = 0
)
