package co.cytero.core.data.platform

import android.content.Context
import android.view.OrientationEventListener
import io.reactivex.Observable

interface OrientationSource {
    /** How the device is held, from its sensor, while subscribed. */
    val orientation: Observable<Orientation>

    enum class Orientation { Portrait, PortraitReverse, LandscapeLeft, LandscapeReverse, Undefined }

    class Impl(private val context: Context) : OrientationSource {
        override val orientation: Observable<Orientation> = Observable.create<Orientation> { emitter ->
            val listener = object : OrientationEventListener(context) {
                override fun onOrientationChanged(degrees: Int) = emitter.onNext(toOrientation(degrees))
            }
            listener.enable()
            emitter.setCancellable { listener.disable() }
        }.share()

        /**
         * [degrees] is how far the device is turned clockwise from its natural position; within
         * 30 degrees of a side it counts as held that way, in between it is Undefined.
         */
        private fun toOrientation(degrees: Int): Orientation = when {
            degrees == OrientationEventListener.ORIENTATION_UNKNOWN -> Orientation.Undefined
            degrees <= 30 || degrees >= 330 -> Orientation.Portrait
            degrees in 60..120 -> Orientation.LandscapeReverse
            degrees in 150..210 -> Orientation.PortraitReverse
            degrees in 240..300 -> Orientation.LandscapeLeft
            else -> Orientation.Undefined
        }
    }
}
