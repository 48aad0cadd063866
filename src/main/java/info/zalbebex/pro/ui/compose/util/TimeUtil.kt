package info.zalbebex.pro.ui.compose.util

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.TimeUnit

object TimeUtil {

    /**
     * Days since registration, counting the day of registration as day 1. createTime is read as
     * "yyyy-MM-dd..." (the date part only); a missing or unreadable date gives 1.
     */
    fun registerDays(createTime: String?): Int {
        if (createTime.isNullOrBlank() || createTime.length < 10) return 1
        return try {
            val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val registered = format.parse(createTime.substring(0, 10)) ?: return 1
            val today = format.parse(format.format(System.currentTimeMillis())) ?: return 1
            val days = Math.round((today.time - registered.time) / TimeUnit.DAYS.toMillis(1).toDouble()).toInt() + 1
            days.coerceAtLeast(1)
        } catch (e: Exception) {
            1
        }
    }
}
