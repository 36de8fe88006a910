package co.cytero.core.util

import android.content.Context
import android.content.res.Configuration
import co.cytero.extenstions.getUiModeManager

object AppUtil {
    /** The client the backend is told about: the TV app or the phone app. */
    @JvmStatic
    fun getSource(context: Context): String =
        if (context.getUiModeManager().currentModeType == Configuration.UI_MODE_TYPE_TELEVISION) "androidtv" else "android"
}
