/*
 * A Gson type token that captures the generic type List<ScheduleModel> for deserialization.
 */
package com.syrilin.idak.ui.addListing

import com.syrilin.idak.model.ScheduleModel
import com.google.gson.reflect.TypeToken

class ScheduleListTypeToken : TypeToken<List<ScheduleModel>>()
