/*
 * Room DAO over the cities table, offering bulk upsert, read-all and lookup by name.
 */
package com.syrilin.idak.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.syrilin.idak.model.AddressLocation

@Dao
interface CitiesDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(posts: List<AddressLocation>)

    @Query("SELECT * FROM cities")
    suspend fun getAll():List<AddressLocation>
    /**
     * The comparison is exact, so case or spacing differences return null, and limit 1 picks one
     * row when names repeat.
     */
    @Query("Select * from cities where city_name == :value limit 1")
    suspend fun findCity(value:String):AddressLocation?
}
