/*
 * Plain ad record whose defaults allow construction with no arguments. The image, icon and
 * promotion fields may stay null.
 */
package com.syrilin.idak.model

data class MyAdModel(var _id : String = "", var name : String = "" , var date : String = "" , var type : String = "" , var imageUrl : String? = null , var icon : String? = null, var promotionType : String? = null , var promotionArea : String? = null )
