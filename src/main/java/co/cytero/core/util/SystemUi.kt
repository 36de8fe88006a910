package co.cytero.core.util

import android.app.Activity
import android.app.Dialog

/** Gives the dialog's window the activity's system UI flags, so opening it does not bring the system bars back. */
@Suppress("DEPRECATION")
fun Dialog.hideSystemUiForOnActivityCreated(activity: Activity?) {
    val flags = activity?.window?.decorView?.systemUiVisibility ?: return
    window?.decorView?.systemUiVisibility = flags
}
