/*
 * Formats epoch-millisecond times as text: the time alone in the device's time style, or date and
 * time in the java.text styles the caller picks.
 */
package co.cytero.core.data.platform

import android.content.Context
import java.text.DateFormat
import java.util.Date

interface TimeDateFormatter {
    /**
     * Each Type carries the java.text.DateFormat style constant it selects.
     */
    enum class Type(val style: Int) {
        Short(DateFormat.SHORT),
        Medium(DateFormat.MEDIUM),
    }

    /** The time of day of [time] (ms since the epoch), as the device shows times. */
    fun formatTime(time: Long): String

    fun formatDateTime(time: Long, dateType: Type, timeType: Type): String

    class Impl(private val context: Context) : TimeDateFormatter {
        /**
         * Android's getTimeFormat follows the device's 12- or 24-hour setting.
         */
        override fun formatTime(time: Long): String = android.text.format.DateFormat.getTimeFormat(context).format(Date(time))

        /**
         * Uses the default locale and time zone.
         */
        override fun formatDateTime(time: Long, dateType: Type, timeType: Type): String =
            DateFormat.getDateTimeInstance(dateType.style, timeType.style).format(Date(time))
    }
}
