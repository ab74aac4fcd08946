package com.syrilin.idak.model

import java.util.Date

/**
 * A notification, from the notification log or a push payload. notificationType
 * "Listing_Status" or "Listing_Info" ties it to listing_id.
 */
data class Notification(
    var notificationTitle: String? = null,
    var notificationBody: String? = null,
    var createdAt: Date? = null,
    var read_status: Boolean = false,
    var notificationType: String? = null,
    var listing_id: String? = null
)
