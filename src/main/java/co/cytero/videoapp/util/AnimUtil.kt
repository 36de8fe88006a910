/*
 * Starts an animation on a view only when its visibility actually changes, so repeated show or
 * hide calls do nothing.
 */
package co.cytero.videoapp.util

import android.view.View
import android.view.animation.AnimationUtils
import androidx.annotation.AnimRes

/** Shows or hides a view with an animation. */
object AnimUtil {
    @JvmStatic
    fun show(view: View, @AnimRes anim: Int) {
        // The early return keeps a view that is already visible from replaying its entry
        // animation.
        if (view.visibility == View.VISIBLE) return
        view.visibility = View.VISIBLE
        view.startAnimation(AnimationUtils.loadAnimation(view.context, anim))
    }

    @JvmStatic
    fun hide(view: View, @AnimRes anim: Int) {
        // Any state other than VISIBLE, whether INVISIBLE or GONE, counts as already hidden.
        if (view.visibility != View.VISIBLE) return
        view.startAnimation(AnimationUtils.loadAnimation(view.context, anim))
        view.visibility = View.GONE
    }
}
