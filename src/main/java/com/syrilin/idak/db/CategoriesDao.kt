/*
 * Room DAO for the main_categories and subcategories tables, giving each a bulk insert, a read-all
 * and a delete-all.
 */
package com.syrilin.idak.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.syrilin.idak.model.MainCategory
import com.syrilin.idak.model.SubCategory

@Dao
interface CategoriesDao {
    /**
     * REPLACE only overwrites rows whose primary key matches an incoming item, so stale rows
     * survive unless the matching drop method runs first.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertMainCategories(posts: List<MainCategory>)
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSubCategories(posts: List<SubCategory>)
    @Query("SELECT * FROM main_categories")
    suspend fun getAllMainCategories():List<MainCategory>
    @Query("SELECT * FROM subcategories")
    suspend fun getSubCategories():List<SubCategory>
    @Query("DELETE FROM main_categories")
    suspend fun dropMainCategories()
    @Query("DELETE FROM subcategories")
    suspend fun dropSubCategories()
}
