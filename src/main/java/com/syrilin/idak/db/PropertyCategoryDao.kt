/*
 * Room DAO for PROPERTY_CATEGORY offering bulk upsert, read-all and delete-all.
 */
package com.syrilin.idak.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.syrilin.idak.model.PropertyCategory

@Dao
interface PropertyCategoryDao {
    /**
     * Rows missing from the list are kept, so call drop first to mirror a fresh list exactly.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(posts: List<PropertyCategory>)

    @Query("SELECT * FROM PROPERTY_CATEGORY")
    suspend fun getAll():List<PropertyCategory>
    @Query("DELETE FROM PROPERTY_CATEGORY")
    suspend fun drop()
}
