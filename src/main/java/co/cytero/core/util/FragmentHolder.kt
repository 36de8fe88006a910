package co.cytero.core.util

import android.app.Activity
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/** A fragment as its view models see it: visibility, Back, and results of screens it started. */
interface FragmentHolder {

    data class ActivityResult(val requestCode: Int, val result: ActivityHolder.Result)

    val fragment: Fragment

    val activity: Activity?

    /** True while the fragment is resumed. */
    val visibility: Observable<Boolean>

    /** Back presses, taken from the activity only while someone listens. */
    val onBackPressed: Observable<Unit>

    val activityResult: Observable<ActivityResult>

    class Impl(override val fragment: Fragment) : FragmentHolder {

        private val results = PublishSubject.create<ActivityResult>()

        override val activity: Activity? get() = fragment.activity

        override val visibility: Observable<Boolean> = Observable.create<Boolean> { emitter ->
            val observer = LifecycleEventObserver { _, event ->
                when (event) {
                    Lifecycle.Event.ON_RESUME -> emitter.onNext(true)
                    Lifecycle.Event.ON_PAUSE -> emitter.onNext(false)
                    else -> Unit
                }
            }
            fragment.lifecycle.addObserver(observer)
            emitter.setCancellable { fragment.lifecycle.removeObserver(observer) }
        }.share()

        // One callback for all listeners; it exists only while someone subscribes.
        override val onBackPressed: Observable<Unit> = Observable.create<Unit> { emitter ->
            val callback = object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() = emitter.onNext(Unit)
            }
            fragment.requireActivity().onBackPressedDispatcher.addCallback(callback)
            emitter.setCancellable { callback.remove() }
        }.share()

        override val activityResult: Observable<ActivityResult> = results

        /** To be called from the fragment's onActivityResult. */
        fun onActivityResult(requestCode: Int, resultCode: Int) {
            results.onNext(
                ActivityResult(
                    requestCode,
                    if (resultCode == Activity.RESULT_OK) ActivityHolder.Result.Success else ActivityHolder.Result.Canceled
                )
            )
        }
    }
}
