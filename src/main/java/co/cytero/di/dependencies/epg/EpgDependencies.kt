/*
 * Lists what the EPG feature needs from its host: media source and play URL creation, channel view
 * conversion, history, player, settings, time and formatting, user id, analytics, schedulers, an
 * EPG source factory and a bundle TV delegate. It extends nothing. Providers it shares by name and
 * type with PlaybackDependencies, such as provideStringResources or provideSchedulersSet, are
 * therefore met by one function in a class that implements both.
 */
package co.cytero.di.dependencies.epg

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.analytics.EpgAnalyticsService
import co.cytero.core.analytics.ScreenAnalytics
import co.cytero.core.data.epg.EpgHistory
import co.cytero.core.data.epg.EpgMediaSourceFactory
import co.cytero.core.data.epg.EpgSource
import co.cytero.core.data.epg.PlayUrlProvider
import co.cytero.core.data.platform.StringResources
import co.cytero.core.data.platform.TimeDateFormatter
import co.cytero.core.data.platform.TimeProvider
import co.cytero.core.data.playback.player.LocalVideoPlayer
import co.cytero.tvapp.domain.bundle.BundleTvDelegate
import co.cytero.tvapp.ui.viewmodel.epg.ChannelsViewDataConverter
import co.cytero.videoapp.util.ApplicationSettings

import com.pelrotec.common.ads.UserIdProvider

interface EpgDependencies {

    fun provideMediaSourceFactory(): EpgMediaSourceFactory

    fun provideChannelsViewDataConverter(): ChannelsViewDataConverter

    fun provideStringResources(): StringResources

    fun provideEpgHistory(): EpgHistory

    fun provideApplicationSettings(): ApplicationSettings

    fun provideLocalVideoPlayer(): LocalVideoPlayer

    fun provideTimeDateFormatter(): TimeDateFormatter

    fun providePlayUrlProvider(): PlayUrlProvider

    fun provideTimeProvider(): TimeProvider

    fun provideUserIdProvider(): UserIdProvider

    fun provideEpgAnalyticsService(): EpgAnalyticsService

    fun provideScreenAnalytics(): ScreenAnalytics

    fun provideSchedulersSet(): SchedulersSet

    /**
     * Hands out a factory rather than a ready EpgSource, so consumers create sources through it.
     */
    fun provideEpgSourceFactory(): EpgSource.Factory

    fun provideBundleTvDelegate(): BundleTvDelegate
}
