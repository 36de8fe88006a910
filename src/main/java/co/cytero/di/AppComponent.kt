package co.cytero.di

import android.content.Context
import co.cytero.di.modules.app.AnalyticsModule
import co.cytero.di.modules.app.AppModule
import co.cytero.di.modules.app.AuthModule
import co.cytero.di.modules.app.ContinueWatchingModule
import co.cytero.di.modules.app.EpgModule
import dagger.BindsInstance
import dagger.Component
import javax.inject.Singleton
import tv.powr.core.di.modules.app.DeviceModule

@Singleton
@Component(modules = [AppModule::class, DeviceModule::class, AuthModule::class, ContinueWatchingModule::class, EpgModule::class, AnalyticsModule::class])
interface AppComponent {

    // helper "services": remote config, analytics, purchases
    fun remoteConfig(): co.cytero.videoapp.remote.config.IRemoteConfig

    fun tracker(): co.cytero.core.analytics.core.tracker.Tracker

    fun purchaseService(): co.cytero.videoapp.services.purchase.PurchaseService

    @Component.Factory
    interface Factory {
        fun create(@BindsInstance context: Context): AppComponent
    }
}
