package co.cytero.core.platform

import android.app.Service
import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import co.cytero.core.platform.service.PlaybackBackgroundService

/**
 * Starts and stops the background playback service.
 */
interface BackgroundServiceStarter {
    fun start()
    fun stop()

    /**
     * True when the service should no longer run (a stop came while it was starting); it then
     * stops itself.
     */
    fun invalidateRunningState(service: Service): Boolean

    class Impl(private val context: Context) : BackgroundServiceStarter {
        @Volatile
        private var running = false

        private val intent get() = Intent(context, PlaybackBackgroundService::class.java)

        override fun start() {
            running = true
            ContextCompat.startForegroundService(context, intent)
        }

        override fun stop() {
            running = false
            context.stopService(intent)
        }

        override fun invalidateRunningState(service: Service) = !running
    }
}
