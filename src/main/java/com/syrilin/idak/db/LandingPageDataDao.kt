/*
 * Room DAO that saves, reads and clears LandingPageData rows.
 */
package com.syrilin.idak.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.syrilin.idak.db.data.LandingPageData

@Dao
interface LandingPageDataDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(posts: LandingPageData)

    /**
     * Returns null on an empty table and only the first row if several exist, since each insert
     * with id 0 adds a row.
     */
    @Query("SELECT * FROM LandingPageData")
    suspend fun getLandingPageData():LandingPageData?
    @Query("DELETE FROM LandingPageData")
    suspend fun dropLandingPageData()

}
