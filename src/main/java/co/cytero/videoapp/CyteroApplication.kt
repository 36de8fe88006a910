package co.cytero.videoapp

import co.cytero.core.CoreApplication
import co.cytero.di.AppComponent
import co.cytero.di.DaggerAppComponent

open class CyteroApplication : CoreApplication() {

    lateinit var appComponent: AppComponent
        private set

    /** The remote settings as last fetched (the defaults until then). */
    val remoteSettings: co.cytero.videoapp.remote.config.Settings
        get() = appComponent.remoteConfig().getData()

    override fun onCreate() {
        instance = this
        super.onCreate()
        appComponent = DaggerAppComponent.factory().create(this)
        // Starts and stops the background playback service as the local player and its screen go.
        appComponent.providePlaybackBackgroundUiServiceController()
        // Follows each video that plays and sends its analytics events.
        appComponent.providePlaybackAnalyticsService()
    }

    companion object {
        private lateinit var instance: CyteroApplication

        @JvmStatic
        fun getInstance(): CyteroApplication = instance
    }
}
