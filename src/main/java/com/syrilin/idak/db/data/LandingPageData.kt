/*
 * Room entity holding landing page JSON in one nullable column, where id 0 lets Room assign the
 * key.
 */
package com.syrilin.idak.db.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class LandingPageData(
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0,
    var landingPageDataJson: String?=null,
)
