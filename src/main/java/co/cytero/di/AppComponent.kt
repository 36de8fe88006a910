/*
 * Builds the app-wide object graph from nine modules and needs only an application Context, which
 * it takes through its factory. Because it also extends the EPG and playback dependency
 * interfaces, feature code can take this one instance as either of them. The inject overloads fill
 * the @Inject fields of the listed screens, presenters, dialogs, players and loaders. The
 * provision methods hand single objects to code that asks for them directly. Factory.create must
 * run before any inject or provision call.
 */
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
@Component(modules = [AppModule::class, DeviceModule::class, AuthModule::class, ContinueWatchingModule::class, EpgModule::class, AnalyticsModule::class,
    co.cytero.di.modules.app.PlaybackModule::class, co.cytero.di.modules.app.ContextMenuModule::class,
    co.cytero.di.modules.app.ChatModule::class])
/**
 * Dagger checks at compile time that the modules can satisfy every provision method of both parent
 * interfaces; a missing binding fails the build.
 */
interface AppComponent : co.cytero.di.dependencies.epg.EpgDependencies, co.cytero.di.dependencies.PlaybackDependencies {

    // The TV app's start
    fun inject(activity: co.cytero.tvapp.ui.SplashActivity)
    fun inject(activity: co.cytero.tvapp.ui.MainActivity)
    fun inject(fragment: co.cytero.tvapp.ui.MainFragment)
    fun inject(fragment: co.cytero.tvapp.ui.fragments.ChannelRowsFragment)
    fun inject(fragment: co.cytero.tvapp.ui.contextmenu.ContextMenuGuidedFragment)
    fun inject(activity: co.cytero.tvapp.ui.activity.SearchActivity)

    // TV details, player and bundles
    fun inject(activity: co.cytero.tvapp.ui.DetailsActivity)
    fun inject(presenter: co.cytero.tvapp.ui.details.MovieDetailsInfoBlockPresenter)
    fun inject(activity: co.cytero.tvapp.ui.VideoExampleActivity)
    fun inject(activity: co.cytero.tvapp.ui.activity.BundlesActivity)

    // The legacy player (PlaybackManager) and its cast player
    fun inject(manager: co.cytero.videoapp.playback.PlaybackManager)
    fun inject(player: co.cytero.videoapp.playback.chromecast.CyteroChromecastPlayer)
    fun inject(activity: co.cytero.videoapp.MainActivity)
    fun inject(fragment: co.cytero.videoapp.ui.fragment.discover.DiscoverFragment)
    fun inject(dialog: co.cytero.videoapp.ui.dialog.ContextMenuDialog)
    fun inject(dialog: co.cytero.videoapp.ui.dialog.PlayerSettingsDialog)
    /**
     * Members injection fills fields on an object that already exists, so the view model can be
     * built without Dagger and injected afterwards.
     */
    fun inject(viewModel: co.cytero.videoapp.ui.viewmodel.playback.PlaybackControlsViewModel)
    fun inject(fragment: co.cytero.videoapp.ui.fragment.moments.AddMomentFragment)
    fun inject(loader: co.cytero.videoapp.util.AppLoader)
    fun inject(fragment: co.cytero.videoapp.ui.fragment.videos.VideosFragment)
    fun inject(controller: co.cytero.videoapp.ui.fragment.videos.VideosScreenController)

    // The phone's details and episodes
    fun inject(fragment: co.cytero.videoapp.ui.activity.movie.MovieInfoFragment)
    fun inject(fragment: co.cytero.videoapp.ui.fragment.MovieEpisodesFragment)
    /**
     * This returns the same singleton repository that the injected classes receive.
     */
    fun dataRepository(): co.cytero.common.data.IDataRepository
    /**
     * The binding is unscoped, so each call builds a new initializer over the shared singletons.
     */
    fun applicationInitializer(): co.cytero.core.data.ApplicationInitializer
    fun consumerProvider(): co.cytero.core.data.ConsumerProvider

    // The phone EPG
    fun inject(presenter: co.cytero.videoapp.ui.fragment.epg.EpgPresenter)

    // Sign-in screens and the subscriptions list
    fun inject(activity: co.cytero.tvapp.ui.auth.SignInActivity)
    fun inject(activity: co.cytero.videoapp.EmailAuthActivity)
    fun inject(fragment: co.cytero.videoapp.ui.fragment.subscriptions.SubscriptionsFragment)

    // Remote config, analytics, purchases
    fun remoteConfig(): co.cytero.videoapp.remote.config.IRemoteConfig

    /**
     * The tracker is bound in one of the other listed modules.
     */
    fun tracker(): co.cytero.core.analytics.core.tracker.Tracker

    /**
     * This returns the one PurchaseServiceImpl built in AppModule.providePurchaseService.
     */
    fun purchaseService(): co.cytero.videoapp.services.purchase.PurchaseService

    // The phone playback screen
    fun inject(fragment: co.cytero.videoapp.ui.fragment.quality.QualityDialogFragment)

    /**
     * The factory is the only way to build the component, so create's Context becomes the Context
     * every module method receives.
     */
    @Component.Factory
    interface Factory {
        // @BindsInstance puts this exact Context object into the graph without copying or wrapping
        // it.
        fun create(@BindsInstance context: Context): AppComponent
    }
}
