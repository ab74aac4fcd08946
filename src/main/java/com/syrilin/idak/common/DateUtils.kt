/*
 * Date helpers that parse and format fixed patterns with SimpleDateFormat, Calendar and java.time,
 * count days between dates, and turn dates into relative text through Android's DateUtils. The
 * object holds no state: each method builds its own formatters, and formatters given no zone use
 * the device default.
 */
package com.syrilin.idak.common

import java.text.ParseException
import java.text.SimpleDateFormat
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateUtils {

    //"dd/MM/yyyy"
    fun getCountOfDays(createdDateString: String?, expireDateString: String?): String {
        // Counts days from the later of the created date and today to the expiry date, so expiry
        // ten days after today gives "10 Days". An earlier expiry gives a negative count, and a
        // parse failure gives an empty string.
        val sdf = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
        var createdConvertedDate: Date? = null
        var todayDate: Date? = null
        var expireCnvertedDate: Date? = null
        try {
            createdConvertedDate = sdf.parse(createdDateString)
            expireCnvertedDate = sdf.parse(expireDateString)
            // Formatting today and then reparsing it drops the time of day, so today is compared
            // at midnight like the parsed dates.
            val todayWithZeroTime = sdf.parse(sdf.format(Date()))
            todayDate = todayWithZeroTime
        } catch (e: ParseException) {
            e.printStackTrace()
            return ""
        }

        // count from the later of the created date and today
        val cYear: Int
        val cMonth: Int
        val cDay: Int
        if (createdConvertedDate!!.after(todayDate)) {
            val cCreated = Calendar.getInstance()
            cCreated.time = createdConvertedDate

            cYear = cCreated.get(Calendar.YEAR)
            cMonth = cCreated.get(Calendar.MONTH)
            cDay = cCreated.get(Calendar.DAY_OF_MONTH)
        } else {
            val cToday = Calendar.getInstance()
            cToday.time = todayDate

            cYear = cToday.get(Calendar.YEAR)
            cMonth = cToday.get(Calendar.MONTH)
            cDay = cToday.get(Calendar.DAY_OF_MONTH)
        }

        val cExpired = Calendar.getInstance()
        cExpired.time = expireCnvertedDate

        val exYear = cExpired.get(Calendar.YEAR)
        val exMonth = cExpired.get(Calendar.MONTH)
        val exDay = cExpired.get(Calendar.DAY_OF_MONTH)

        val cOne = Calendar.getInstance()
        val cTwo = Calendar.getInstance()

        // clear() drops the current time that getInstance filled in, so set() leaves both
        // calendars at midnight of their dates.
        cOne.clear()
        cOne.set(cYear, cMonth, cDay)
        cTwo.clear()
        cTwo.set(exYear, exMonth, exDay)

        val interval = cTwo.timeInMillis - cOne.timeInMillis
        // Rounded to whole days, as a daylight-saving change makes a day 23 or 25 hours long.
        val numDays = Math.round(interval.toFloat() / (1000 * 60 * 60 * 24))
        return "$numDays Days"
    }

    /**
     * Returns the absolute number of whole days between a yyyy-MM-dd date and now, so past and
     * future dates both count up; a bad string throws ParseException.
     */
    fun calculateDateDiff(date: String): String {
        val sdf = SimpleDateFormat("MM/dd/yyyy")
        val currentLocalTime = Date()
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")

        val dateStart = simpleDateFormat.parse(date)
        val dateStop = currentLocalTime

        //in milliseconds
        val diff = Math.abs(dateStop.time - dateStart.time)

        // Integer division truncates, so 36 hours is 129,600,000 ms and gives 1.
        val diffDays = diff / (60 * 60 * 1000 * 24)

        return diffDays.toString() + " Days"
    }

    /**
     * Gives relative text for a yyyy-MM-dd date, read as local midnight, measured against now to
     * the minute.
     */
    @Throws(ParseException::class)
    fun timeAgo(date: String): String {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")

        val userDob = simpleDateFormat.parse(date)
        val time = userDob.time
        val cal = Calendar.getInstance()

        return android.text.format.DateUtils.getRelativeTimeSpanString(
            time,
            cal.timeInMillis,
            android.text.format.DateUtils.MINUTE_IN_MILLIS
        ).toString()
    }

    fun getCurrentDate(): String {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        val formattedDate = simpleDateFormat.format(Date())
        return formattedDate
    }

    /**
     * Adds noOfDays (a negative value goes back) and prints the result as MM-dd-yyyy; when the
     * parse fails, c keeps the current time from getInstance.
     */
    fun addDaysToCurrentDate(noOfDays: Int): String {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
        val c = Calendar.getInstance()
        try {
            c.time = simpleDateFormat.parse(Date().toString())
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        c.add(Calendar.DATE, noOfDays/*number of days to add*/)
        val sdf = SimpleDateFormat("MM-dd-yyyy")
        val d = sdf.format(c.time)

        return d;
    }

    /**
     * Gives relative text for a yyyy-MM-ddTHH:mm:ss string against now; empty input or any parse
     * failure gives an empty string.
     */
    fun formatDate(dateString: String): String {
        var formatter: SimpleDateFormat? = null
        var result = ""
        if (dateString != "") {
            formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")

            try {
                val seconds = formatter.parse(dateString)!!.time
                result = android.text.format.DateUtils.getRelativeTimeSpanString(seconds).toString()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return result
    }

    /**
     * Reads the text as UTC, shifts it to the default zone and prints it with the same pattern, so
     * the output still ends in a literal Z. For example, 12:00:00.000Z in a UTC+2 zone becomes
     * 14:00:00.000Z.
     */
    fun toLocalTime(serverTime: String): String {
        val pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
        val s = DateTimeFormatter.ofPattern(pattern)
        val dateTime = LocalDateTime.parse(serverTime, s).atOffset(ZoneOffset.UTC)
        val atZoneSameInstant = dateTime.atZoneSameInstant(ZoneId.systemDefault())
        return atZoneSameInstant.format(s)
    }


    /**
     * Formats and reparses in UTC with one pattern, so the returned Date holds the same instant it
     * was given.
     */
    @Throws(ParseException::class)
    fun getLocalToUTCDate(date: Date?): Date {
        val cal = Calendar.getInstance()
        cal.time = date
        cal.timeZone = TimeZone.getTimeZone("UTC")
        val d = cal.time
        val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        formatter.timeZone = TimeZone.getTimeZone("UTC")
        val dateString: String = formatter.format(d)
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        return sdf.parse(dateString)
    }

    fun getCurrentUTC(): String {
        val cal = Calendar.getInstance()
        val d = cal.time
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        formatter.timeZone = TimeZone.getTimeZone("UTC")
        return formatter.format(d)
    }

    /**
     * Applies the same UTC pattern as getCurrentUTC to the given date, and also prints the result
     * to standard output.
     */
    fun getDateInUTC(dateToTest: Date?): String {
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        formatter.timeZone = TimeZone.getTimeZone("UTC")
        val dateString = formatter.format(dateToTest)
        println("UTC$dateString")
        return dateString
    }

}
