/*
 * Room DAO for the NOTIFICATION table, read back as one optional NotificationModel.
 */
package com.syrilin.idak.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.syrilin.idak.model.NotificationModel

@Dao
interface NotificationDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(posts: NotificationModel)

    /**
     * Returns null when the table is empty and only the first row when several exist.
     */
    @Query("SELECT * FROM NOTIFICATION")
    suspend fun getAll():NotificationModel?
    @Query("DELETE FROM NOTIFICATION")
    suspend fun drop()
}
