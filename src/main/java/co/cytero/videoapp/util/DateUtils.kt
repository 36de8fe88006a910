package co.cytero.videoapp.util

import java.text.SimpleDateFormat
import java.util.Locale

object DateUtils {
    /** A date of birth as the backend takes it: digits only. */
    @JvmField
    val USER_DETAILS_DATE_FORMAT = SimpleDateFormat("yyyyMMdd", Locale.US)
}
