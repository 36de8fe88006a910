/*
 * Small UI helpers: hiding the soft keyboard, showing a toast tinted with the accent color, and
 * classifying video items by type.
 */
package co.cytero.videoapp.util

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import co.cytero.core.api.model.VideoItem
import co.cytero.videoapp.R
import co.cytero.videoapp.CyteroApplication

object Utils {

    fun hideKeyboard(view: View) {
        val inputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Hides the keyboard for the view's window, then drops focus so the view does not keep
        // input.
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        view.clearFocus()
    }

    fun showStyledToast(message: String) {
        val toast = Toast.makeText(CyteroApplication.getInstance(), message, Toast.LENGTH_SHORT)
        // The toast view is nullable; when it is null, the tinting below is skipped but the toast
        // still shows.
        val toastView = toast.view
        // SRC_IN repaints the background in the accent color while keeping its shape.
        toastView?.background?.setColorFilter(ContextCompat.getColor(CyteroApplication.getInstance(), R.color.accent1), PorterDuff.Mode.SRC_IN)
        toastView?.findViewById<TextView>(android.R.id.message)?.setTextColor(Color.WHITE)
        toast.show()
    }

    @JvmStatic
    fun isLandscapeVideoItem(video: VideoItem): Boolean {
        // True only for the exact types "movie" and "episode"; every other value gives false.
        return video.videoType == "movie" || video.videoType == "episode"
    }
}
