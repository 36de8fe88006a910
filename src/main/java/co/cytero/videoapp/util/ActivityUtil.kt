package co.cytero.videoapp.util

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object ActivityUtil {

    /** Hides the soft keyboard shown for [view]; nothing without an activity. */
    @JvmStatic
    fun hideSoftKeyboard(activity: Activity?, view: View) {
        (activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** Shows the soft keyboard for [view] at once; nothing without an activity. */
    @JvmStatic
    fun showSoftKeyboardNow(activity: Activity?, view: View) {
        view.requestFocus()
        (activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }
}
