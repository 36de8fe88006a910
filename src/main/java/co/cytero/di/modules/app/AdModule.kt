/*
 * Dagger module for ad plumbing. It creates the shared ad event and error sources and the
 * processor that fills placeholders in ad URLs from app settings, screen size and time.
 */
package co.cytero.di.modules.app

import co.cytero.core.data.platform.ScreenSizeProvider
import co.cytero.core.data.platform.TimeProvider
import co.cytero.core.data.playback.ads.events.AdErrorSource
import co.cytero.core.data.playback.ads.events.AdEventSource
import co.cytero.videoapp.util.ApplicationSettings

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

import kotlin.jvm.JvmStatic

import tv.powr.core.data.playback.url.AdsUrlPlaceholdersProcessor
import tv.powr.core.data.playback.url.UrlPlaceholdersProcessor

@Module
object AdModule {

    /**
     * Singleton, so the AdAnalyticsService built in AnalyticsModule and every other injectee share
     * this one instance. The same holds for provideAdErrorSource.
     */
    @Provides
    @Singleton
    @JvmStatic
    fun provideAdEventSource(): AdEventSource = AdEventSource.Impl()

    @Provides
    @Singleton
    @JvmStatic
    fun provideAdErrorSource(): AdErrorSource = AdErrorSource.Impl()

    @Provides
    @JvmStatic
    @AdsPlaceholders
    fun provideAdsUrlPlaceholdersProcessor(
        appSettings: ApplicationSettings,
        screenSizeProvider: ScreenSizeProvider,
        timeProvider: TimeProvider,
    ): UrlPlaceholdersProcessor {
        return AdsUrlPlaceholdersProcessor(appSettings, screenSizeProvider, timeProvider)
    }
}
