/*
 * Reformats and compares dates held as yyyy-MM-dd text and formats second-based timestamps, each
 * method building its own SimpleDateFormat per call.
 */
package com.belvizo.agriculture.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtil {

    /**
     * @param time 时间,如:2019-10-11 20:58:48
     */
    fun formatTime(time: String): String {
        // Parsing with the date-only pattern stops after the day, so "2019-10-11 20:58:48" yields
        // "2019-10-11"; text that does not start with a parseable date returns an empty string.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        return try {
            val date = simpleDateFormat.parse(time)
            simpleDateFormat.format((date.time))
        } catch (e: ParseException) {
            e.printStackTrace()
            return ""
        }
    }

    /**
     * true:endDate大于或者等于startDate
     * false:endDate小于startDate
     *
     */
    fun compareDate(startDate: String, endDate: String): Boolean {
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        // A ParseException from either date is not caught here and reaches the caller; after() is
        // strict, so the same-day case rests on the two strings being identical.
        val endDateTime = format.parse(endDate)
        val startDateTime = format.parse(startDate)
        return endDateTime.after(startDateTime) || startDate == endDate
    }

    /**
     * @param timestamp 时间戳
     * @param pattern 格式如:yyyy-MM-dd
     */
    fun timestampToDate(timestamp: Long, pattern: String): String {
        if(timestamp == 0L) return ""
        // Input is in seconds, so it is multiplied by 1000 for Date's milliseconds; 0 is treated
        // as no time and gives an empty string.
        return SimpleDateFormat(pattern, Locale.CHINA).format(Date(timestamp*1000))
    }

}
