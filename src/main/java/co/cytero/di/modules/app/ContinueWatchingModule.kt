/*
 * Provides continue-watching data without a scope, so each injection gets fresh instances. The API
 * service wraps the API per microsite, and the source combines it with session type, local history
 * progress and schedulers.
 */
package co.cytero.di.modules.app

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.MicrositeProvider
import co.cytero.core.data.auth.SessionTypeSource
import co.cytero.core.data.continuewatching.ContinueWatchingApiService
import co.cytero.core.data.continuewatching.ContinueWatchingSource
import co.cytero.core.data.network.CommonPipelines
import co.cytero.videoapp.api.CyteroApi
import co.cytero.videoapp.repositories.progress.IHistoryProgressRepository

import dagger.Module
import dagger.Provides

import kotlin.jvm.JvmStatic

@Module
object ContinueWatchingModule {

	@Provides
	@JvmStatic
	fun provideContinueWatchingApiService(
		api: CyteroApi,
		pipelines: CommonPipelines,
		micrositeProvider: MicrositeProvider
	): ContinueWatchingApiService {
		// The Impl takes micrositeProvider before pipelines, the reverse of the parameter order
		// here.
		return ContinueWatchingApiService.Impl(api, micrositeProvider, pipelines)
	}

	@Provides
	@JvmStatic
	fun provideContinueWatchingSource(
		service: ContinueWatchingApiService,
		sessionTypeSource: SessionTypeSource,
		historyRepository: IHistoryProgressRepository,
		schedulers: SchedulersSet
	): ContinueWatchingSource {
		return ContinueWatchingSource.Impl(service, sessionTypeSource, historyRepository, schedulers)
	}
}
