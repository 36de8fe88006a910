package co.cytero.videoapp.ui.util

import android.widget.EditText

object ViewUtil {
    /** The field's text as typed (trailing spaces kept). */
    @JvmStatic
    fun getText(editText: EditText): String = editText.text?.toString() ?: ""
}
