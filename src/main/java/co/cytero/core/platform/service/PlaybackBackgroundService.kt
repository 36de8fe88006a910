/*
 * Android service that builds the background playback view model in onCreate, from the app
 * component's local playback controller and service starter, and disposes it in onDestroy. It
 * serves as its own ServiceHolder and passes task removals on through a subject.
 */
package co.cytero.core.platform.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import co.cytero.core.platform.service.viewmodel.PlaybackBackground
import co.cytero.core.util.ServiceHolder
import co.cytero.videoapp.CyteroApplication
import io.reactivex.subjects.PublishSubject

/**
 * Keeps the local player going while no screen shows it, with its notification and media session.
 */
class PlaybackBackgroundService : Service(), ServiceHolder {
    override val service: Service get() = this
    override val taskRemoved = PublishSubject.create<Unit>()

    private var viewModel: PlaybackBackground.ViewModel? = null

    override fun onCreate() {
        super.onCreate()
        val component = CyteroApplication.getInstance().appComponent
        viewModel = PlaybackBackground.ViewModel.Impl(
            this,
            component.provideLocalPlaybackController(),
            component.provideBackgroundServiceStarter(),
            PlaybackBackground.View.Impl(this)
        )
    }

    /**
     * START_NOT_STICKY: if the system kills the process, the service is not recreated on its own.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int) = START_NOT_STICKY

    override fun onTaskRemoved(rootIntent: Intent?) = taskRemoved.onNext(Unit)

    override fun onDestroy() {
        // Disposed before the super call, while the service is still intact.
        viewModel?.dispose()
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
