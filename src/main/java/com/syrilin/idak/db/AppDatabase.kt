/*
 * Declares the Room database with seven entity tables at schema version 18 and one DAO accessor
 * per table group, where categoriesDao serves both category tables. Columns that Room cannot store
 * directly are routed through TypeConverterHelpers. The create method builds either an in-memory
 * or a file-backed instance, and both are configured the same way.
 */
package com.syrilin.idak.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.syrilin.idak.db.data.LandingPageData
import com.syrilin.idak.model.AddressLocation
import com.syrilin.idak.model.MainCategory
import com.syrilin.idak.model.NotificationModel
import com.syrilin.idak.model.PropertyCategory
import com.syrilin.idak.model.SubCategory
import com.syrilin.idak.model.VehicleType

@Database(
    entities = [LandingPageData::class, AddressLocation::class, PropertyCategory::class,
        NotificationModel::class, VehicleType::class,
        MainCategory::class,SubCategory::class
    ], version = 18, exportSchema = false
)
@TypeConverters(TypeConverterHelpers::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun landingHomeDataDao(): LandingPageDataDao
    abstract fun citiesDao(): CitiesDao
    abstract fun propertyCategoryDao(): PropertyCategoryDao
    abstract fun notificationDao(): NotificationDao
    abstract fun vehicleTypeDao(): VehicleTypeDao
    abstract fun categoriesDao(): CategoriesDao

    companion object{

        fun create(context: Context, useInMemory: Boolean): AppDatabase {
            val databaseBuilder = if (useInMemory) {
                Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java)
            } else {
                Room.databaseBuilder(context, AppDatabase::class.java, "IDAK_DB.db")
            }
            // With destructive fallback, a version bump that has no matching Migration drops and
            // recreates every table instead of throwing, so all cached rows are lost.
            return databaseBuilder
                .fallbackToDestructiveMigration()
                .build()
        }
    }
}
