package co.cytero.videoapp.ui.util

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.view.Gravity
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import co.cytero.videoapp.R

/** Messages to the user: toasts, and the dialog of a failed request. */
object AlertHelper {

    @JvmStatic
    fun toast(context: Context?, @StringRes messageId: Int) {
        context ?: return
        Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun toast(fragment: Fragment, @StringRes messageId: Int) = toast(fragment.context, messageId)

    @JvmStatic
    fun toastCenter(context: Context, @StringRes messageId: Int) {
        Toast.makeText(context, messageId, Toast.LENGTH_SHORT).apply { setGravity(Gravity.CENTER, 0, 0) }.show()
    }

    /** A failed request is tried again by starting the screen anew. */
    @JvmStatic
    fun showRequestError(activity: Activity, @StringRes messageId: Int) {
        AlertDialog.Builder(activity)
            .setMessage(messageId)
            .setCancelable(false)
            .setPositiveButton(R.string.retry) { _, _ -> activity.recreate() }
            .show()
    }
}
