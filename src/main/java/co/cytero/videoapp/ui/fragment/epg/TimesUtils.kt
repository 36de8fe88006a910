package co.cytero.videoapp.ui.fragment.epg

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Times as the guide shows them. */
object TimesUtils {

    /** The clock of the guide: hours and minutes of the given time, in the device's zone. */
    @JvmStatic
    fun formatEpgCurrentTime(time: Long): String = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(time))

    /** A programme's start or end as the backend sends it (ISO 8601, e.g. 2020-05-01T18:30:00Z). */
    @JvmStatic
    @Throws(ParseException::class)
    fun parseEpgTime(text: String): Long = isoFormat().parse(text)!!.time

    @JvmStatic
    fun formatEpgTime(time: Long): String = isoFormat().format(Date(time))

    private fun isoFormat() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US)
}
