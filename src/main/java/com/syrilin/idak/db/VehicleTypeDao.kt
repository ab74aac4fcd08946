/*
 * Room DAO for VEHICLE_TYPE with a bulk insert that overwrites rows with matching keys, and a
 * read-all that returns an empty list when there are no rows.
 */
package com.syrilin.idak.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.syrilin.idak.model.VehicleType

@Dao
interface VehicleTypeDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(posts: List<VehicleType>)

    @Query("SELECT * FROM VEHICLE_TYPE")
    suspend fun getAll():List<VehicleType>
}
