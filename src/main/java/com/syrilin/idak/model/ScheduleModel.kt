package com.syrilin.idak.model

// 위치는 AddressLocation 아이디 문자열로 담는다
data class ScheduleModel(var startTime: String? = null, //시작 시간
                         var endTime:String? = null,  //끝나는 시간
                         var startLocation:String? = null,  //시작 위치
                         var endLocation: String? = null ) { //끝나는 위치
    companion object {
        fun fromSchedule(schedule:Schedule): ScheduleModel {
            return ScheduleModel().also {
                it.startTime = schedule.startTime
                it.endTime = schedule.endTime
                // A missing location stays null, matching Schedule.convertToScheduleModel.
                it.startLocation = schedule.startLocation?.location_id?.toString()
                it.endLocation = schedule.endLocation?.location_id?.toString()
            }
        }
    }
}
