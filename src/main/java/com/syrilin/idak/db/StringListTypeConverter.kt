package com.syrilin.idak.db

import androidx.room.TypeConverter
import java.util.Collections

class StringListTypeConverter {

    @TypeConverter
    fun fromString(data: String?): List<String?> {
        // Every item is written with a trailing tab, so the piece after the last tab is dropped.
        return data?.split("\t")?.dropLast(1) ?: Collections.emptyList()
    }

    @TypeConverter
    fun listOfStringToString(someobject: List<String?>): String {
        // Every item gets a trailing tab, so ["a", "b"] becomes a\tb\t; items must not contain
        // tabs.
        var data=""
        for(i in someobject){
            data+="${i}\t"
        }
       return data
    }
}
