package co.cytero.extenstions

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.util.Size
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.inputmethod.InputMethodManager
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import io.reactivex.Observable

private const val FADE_DURATION_MS = 200L

fun <T : View> View.find(@IdRes id: Int): T = findViewById(id)

fun <T : View> Dialog.find(@IdRes id: Int): T = findViewById(id)

/** Inflates [layout] with this as its parent, without attaching it. */
fun ViewGroup.inflate(@LayoutRes layout: Int): View = LayoutInflater.from(context).inflate(layout, this, false)

/** VISIBLE or GONE. */
fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

fun View.setInvisible() {
    visibility = View.INVISIBLE
}

fun View.show() = setVisible(true)

fun View.hide() = setVisible(false)

var View.isVisible: Boolean
    get() = visibility == View.VISIBLE
    @JvmName("setIsVisible") set(value) = setVisible(value)

/** Fades to VISIBLE or to GONE; a view already in that state is left as it is. */
fun View.setVisibilityWithFade(visible: Boolean) {
    animate().cancel()
    if (visible) {
        if (visibility == View.VISIBLE && alpha == 1f) return
        if (visibility != View.VISIBLE) alpha = 0f
        visibility = View.VISIBLE
        animate().alpha(1f).setDuration(FADE_DURATION_MS)
    } else {
        if (visibility != View.VISIBLE) return
        animate().alpha(0f).setDuration(FADE_DURATION_MS).withEndAction {
            visibility = View.GONE
            alpha = 1f
        }
    }
}

fun View.animateScale(scaleX: Float, scaleY: Float, scaleZ: Float) {
    // z lifts the scaled view above its neighbours, which it may overlap
    animate().scaleX(scaleX).scaleY(scaleY).z(scaleZ)
}

fun View.hideKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(windowToken, 0)
    clearFocus()
}

/** The padding a view had before any insets. */
data class InitialPadding(val left: Int, val top: Int, val right: Int, val bottom: Int)

/** Calls [block] with each window insets dispatch and the padding the view started with. */
fun View.doOnApplyWindowInsets(block: (view: View, insets: WindowInsets, initialPadding: InitialPadding) -> Unit) {
    val initialPadding = InitialPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
    setOnApplyWindowInsetsListener { view, insets ->
        block(view, insets, initialPadding)
        insets
    }
    if (isAttachedToWindow) requestApplyInsets()
}

fun View.setPadding(left: Int = paddingLeft, top: Int = paddingTop, right: Int = paddingRight, bottom: Int = paddingBottom) =
    setPadding(left, top, right, bottom)

/** Changes the layout params in [block] and sets them again, so the view is laid out anew. */
inline fun View.layoutParams(block: ViewGroup.LayoutParams.() -> Unit) {
    layoutParams = layoutParams.apply(block)
}

fun Int.dpToPx(context: Context): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, toFloat(), context.resources.displayMetrics).toInt()

val Activity.screenSize: Size
    get() = resources.displayMetrics.let { Size(it.widthPixels, it.heightPixels) }

/** Emits when the dialog is cancelled (back or outside touch). */
fun Dialog.canceled(): Observable<Unit> = Observable.create { emitter ->
    setOnCancelListener { emitter.onNext(Unit) }
    emitter.setCancellable { setOnCancelListener(null) }
}
