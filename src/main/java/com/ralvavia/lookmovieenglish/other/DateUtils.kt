package com.ralvavia.lookmovieenglish.other

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.abs

class DateUtils {
    object Util {
        fun getDate(date: Date, pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(date)

        /**
         * How long ago a time was: "刚刚", "x秒前", "x分钟前", "x小时前"; from one day on the date
         * itself, in the given pattern ("MM-dd HH:mm" when none is given). Null gives "".
         */
        fun showTime(date: Date?, format: String?): String {
            if (date == null) {
                return ""
            }
            // abs makes a time in the future read like one in the past by the same amount.
            val diff = abs(System.currentTimeMillis() - date.time)
            return when {
                diff < 1000L -> "刚刚"
                // Counts are whole units, rounded down: 59999 ms gives "59秒前", and 90 minutes
                // gives "1小时前".
                diff < 60 * 1000L -> "${diff / 1000}秒前"
                diff < 60 * 60 * 1000L -> "${diff / (60 * 1000)}分钟前"
                diff < 24 * 60 * 60 * 1000L -> "${diff / (60 * 60 * 1000)}小时前"
                else -> getDate(date, format ?: "MM-dd HH:mm")
            }
        }

        /** The English name of the weekday, such as "Monday". */
        fun getWeekEn(date: Date): String = SimpleDateFormat("EEEE", Locale.ENGLISH).format(date)
    }
}
