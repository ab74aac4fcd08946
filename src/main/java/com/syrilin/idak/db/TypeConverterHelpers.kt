/*
 * Converts entity fields into single text columns and back. Property category lists, subcategory
 * lists and main categories are stored as JSON through one shared Gson instance, while string
 * lists use a tab-terminated format. Room pairs the methods by type, so each writer must
 * round-trip with its reader.
 */
package com.syrilin.idak.db

import androidx.room.TypeConverter
import com.syrilin.idak.model.MainCategory
import com.syrilin.idak.model.PropertyCategory
import com.syrilin.idak.model.SubCategory
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.Collections

class TypeConverterHelpers {

    private val gson = Gson()

    @TypeConverter
    fun fromString(data: String?): List<PropertyCategory> {
        if (data == null) {
            // A null column becomes an empty list rather than null.
            return Collections.emptyList()
        }

        // The anonymous TypeToken keeps the generic element type, so Gson builds PropertyCategory
        // objects instead of maps.
        val listType = object : TypeToken<List<PropertyCategory>>() {}.type
        return gson.fromJson(data, listType)
    }

    @TypeConverter
    fun listOfPropertyCategoryToString(someObjects: List<PropertyCategory>): String {
        return gson.toJson(someObjects)
    }

    @TypeConverter
    fun stringToStringlist(data: String?): List<String?> {
        // Every item is written with a trailing tab, so the piece after the last tab is dropped.
        return data?.split("\t")?.dropLast(1) ?: Collections.emptyList()
    }

    @TypeConverter
    fun listOfStringToString(someobject: List<String?>): String {
        var data=""
        for(i in someobject){
            // Example: ["a", null] becomes "a\tnull\t"; reading it back splits into "a", "null"
            // and "", drops the empty tail, and yields the text "null".
            data+="${i}\t"
        }
        return data
    }

    @TypeConverter
    fun stringToSubCategoryList(data: String?): ArrayList<SubCategory>? {
        // A null column goes straight to Gson, which returns null.
        return gson.fromJson(data, object : TypeToken<ArrayList<SubCategory>>() {}.type)
    }

    @TypeConverter
    fun subCategoryListToString(someObjects: ArrayList<SubCategory>?): String? {
        return someObjects?.let { gson.toJson(it) }
    }

    @TypeConverter
    fun stringToMainCategory(data: String?): MainCategory? {
        return gson.fromJson(data, MainCategory::class.java)
    }

    @TypeConverter
    fun mainCategoryToString(someObject: MainCategory?): String? {
        return someObject?.let { gson.toJson(it) }
    }
}
