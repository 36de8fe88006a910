/*
 * Wraps one activity for the view models. Visibility comes from its start and stop events, Back
 * presses from the back dispatcher, and configuration changes are pushed in by the activity.
 * System UI and orientation calls pass straight through. Visibility and configuration are
 * subjects, so new subscribers get the last value first; Back is a shared stream that registers a
 * callback only while subscribed.
 */
package co.cytero.core.util

import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/** The screen's activity as the view models see it. */
interface ActivityHolder {

    /** Whether the activity is visible (started), now and at each change. */
    val visibility: Observable<Boolean>

    /** The same as [visibility], as a state. */
    val visibilityState: Observable<VisibilityState>

    /** System Back presses, taken from the activity only while someone listens. */
    val systemBackPressed: Observable<Unit>

    /** The current screen configuration and each change. */
    val onConfigurationChange: Observable<ScreenConfiguration>

    /**
     * Null once the activity is finishing or destroyed, so callers can skip work on a closing
     * screen.
     */
    fun getCurrentActivity(): Activity?

    fun finish()

    fun hideSystemUI()

    fun showSystemUI()

    fun requestOrientationPortrait()

    fun requestOrientationReversePortrait()

    fun requestOrientationLandscape()

    fun requestOrientationReverseLandscape()

    data class VisibilityState(val isVisible: Boolean)

    /** How a screen started for a result came back. */
    enum class Result {
        Success,
        Canceled
    }

    /** The holder of [activity]; the activity passes its configuration changes to [onConfigurationChanged]. */
    class Impl(private val activity: ComponentActivity) : ActivityHolder {

        /**
         * Seeded with the configuration at construction, so listeners get a value before any
         * change.
         */
        private val configuration = BehaviorSubject.createDefault(ScreenConfiguration.from(activity.resources.configuration))

        /**
         * Starts false. Adding the observer replays the lifecycle events up to the current state,
         * so a holder made on a started activity turns true at once.
         */
        private val visible = BehaviorSubject.createDefault(false)

        init {
            activity.lifecycle.addObserver(LifecycleEventObserver { _, event ->
                when (event) {
                    Lifecycle.Event.ON_START -> visible.onNext(true)
                    Lifecycle.Event.ON_STOP -> visible.onNext(false)
                    else -> Unit
                }
            })
        }

        override val visibility: Observable<Boolean> = visible

        override val visibilityState: Observable<VisibilityState> = visible.map { VisibilityState(it) }

        /**
         * While the stream is subscribed, the enabled callback takes every Back press, so the
         * activity's own Back handling does not run.
         */
        override val systemBackPressed: Observable<Unit> = Observable.create<Unit> { emitter ->
            val callback = object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() = emitter.onNext(Unit)
            }
            activity.onBackPressedDispatcher.addCallback(callback)
            // Removing the callback when the last subscriber leaves hands Back to the activity
            // again.
            emitter.setCancellable { callback.remove() }
        }.share()

        override val onConfigurationChange: Observable<ScreenConfiguration> = configuration

        /**
         * Must be called from the activity's onConfigurationChanged, or listeners keep the
         * configuration from construction.
         */
        fun onConfigurationChanged(newConfig: Configuration) = configuration.onNext(ScreenConfiguration.from(newConfig))

        override fun getCurrentActivity(): Activity? = activity.takeUnless { it.isFinishing || it.isDestroyed }

        override fun finish() = activity.finish()

        override fun hideSystemUI() = WindowUtil.hideSystemUiForce(activity.window)

        override fun showSystemUI() = WindowUtil.showSystemUi(activity.window)

        override fun requestOrientationPortrait() = orientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)

        override fun requestOrientationReversePortrait() = orientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT)

        override fun requestOrientationLandscape() = orientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)

        override fun requestOrientationReverseLandscape() = orientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)

        private fun orientation(value: Int) {
            // Setting requestedOrientation may make the system recreate the activity when the
            // orientation changes.
            activity.requestedOrientation = value
        }
    }
}
