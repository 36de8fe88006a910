/*
 * Assembles the EPG graph, mostly without a scope, so those objects are rebuilt at each injection;
 * only EpgHistory is a singleton. EpgSource.Factory joins the API service, a timeline provider and
 * a converter. Play URLs come from an API-backed provider wrapped by PostProcessPlayUrlProvider,
 * which also receives the user id provider and a qualified placeholder processor.
 */
package co.cytero.di.modules.app

import android.content.Context

import co.cytero.common.playback.MediaSourceFactory
import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.MicrositeProvider
import co.cytero.core.data.epg.EpgApiService
import co.cytero.core.data.epg.EpgConverter
import co.cytero.core.data.epg.EpgHistory
import co.cytero.core.data.epg.EpgMediaSourceFactory
import co.cytero.core.data.epg.EpgSource
import co.cytero.core.data.epg.PlayUrlProvider
import co.cytero.core.data.epg.PostProcessPlayUrlProvider
import co.cytero.core.data.epg.TimelineProvider
import co.cytero.core.data.network.CommonPipelines
import co.cytero.core.data.network.service.PlayUrlApiService
import co.cytero.core.data.platform.StringResources
import co.cytero.core.data.platform.TimeDateFormatter
import co.cytero.core.data.platform.TimeProvider
import co.cytero.core.util.AppUtil
import co.cytero.extenstions.rx2.GlobalDisposable
import co.cytero.tvapp.ui.viewmodel.epg.ChannelsViewDataConverter
import co.cytero.videoapp.api.CyteroApi

import com.pelrotec.common.ads.UserIdProvider

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

import kotlin.jvm.JvmStatic

import tv.powr.core.data.playback.url.UrlPlaceholdersProcessor

@Module
object EpgModule {

	@Provides
	@JvmStatic
	fun provideEpgSourceFactory(
		epgApiService: EpgApiService,
		timelineProvider: TimelineProvider,
		epgConverter: EpgConverter
	): EpgSource.Factory {
		return EpgSource.Factory.Impl(epgApiService, timelineProvider, epgConverter)
	}

	@Provides
	@JvmStatic
	fun provideEpgApiService(
		context: Context,
		api: CyteroApi,
		micrositeProvider: MicrositeProvider,
		pipelines: CommonPipelines
	): EpgApiService {
		// AppUtil.getSource(context) is computed each time this unscoped service is built and
		// passed in as a fixed value.
		return EpgApiService.Impl(api, micrositeProvider, pipelines, AppUtil.getSource(context))
	}

	@Provides
	@JvmStatic
	fun provideEpgConverter(stringResources: StringResources): EpgConverter {
		return EpgConverter.Impl(stringResources)
	}

	@Provides
	@JvmStatic
	fun provideChannelsConverter(
		stringResources: StringResources,
		timeFormatter: TimeDateFormatter
	): ChannelsViewDataConverter {
		return ChannelsViewDataConverter.Impl(stringResources, timeFormatter)
	}

	@Provides
	@JvmStatic
	fun provideTimelineProvider(
		timeProvider: TimeProvider,
		schedulersSet: SchedulersSet
	): TimelineProvider {
		return TimelineProvider.Impl(timeProvider, schedulersSet)
	}

	@Provides
	@JvmStatic
	fun provideMediaSourceFactory(): EpgMediaSourceFactory {
		// Each provision creates a new MediaSourceFactory inside the wrapper.
		return EpgMediaSourceFactory.Impl(MediaSourceFactory())
	}

	@Provides
	@JvmStatic
	fun providePlayUrlProvider(
		playUrlApiService: PlayUrlApiService,
		userIdProvider: UserIdProvider,
		@PlayUrlPlaceholders urlPlaceholdersProcessor: UrlPlaceholdersProcessor
	): PlayUrlProvider {
		// PlayUrlProvider.Impl does the API lookup, and the outer provider wraps it together with
		// the user id provider and the placeholder processor.
		return PostProcessPlayUrlProvider(
			PlayUrlProvider.Impl(playUrlApiService),
			userIdProvider,
			urlPlaceholdersProcessor
		)
	}

	@Provides
	@Singleton
	@JvmStatic
	fun provideEpgHistory(api: EpgApiService, disposable: GlobalDisposable): EpgHistory {
		// As a singleton, EpgHistory keeps the EpgApiService instance made when it was first
		// built, separate from the fresh ones other consumers receive.
		return EpgHistory.Impl(api, disposable)
	}
}
