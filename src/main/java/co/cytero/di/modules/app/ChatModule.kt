/*
 * Builds the chat graph as singletons and pulls in PlaybackModule so that a
 * PlaybackQueueController is available to inject. The chat-ban API service feeds
 * ChatMessagesEnabledProvider, which also weighs the session type and the user name. The service
 * factory combines network connectivity, schedulers and a config provider. ChatsController then
 * joins that factory with UUID generation, the private-chat switch from remote config and the
 * playback queue.
 */
package co.cytero.di.modules.app

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.MicrositeProvider
import co.cytero.core.data.auth.SessionTypeSource
import co.cytero.core.data.chat.ChatConfigProvider
import co.cytero.core.data.chat.ChatMessagesEnabledProvider
import co.cytero.core.data.chat.ChatServiceFactory
import co.cytero.core.data.chat.PrivateChatEnabledProvider
import co.cytero.core.data.network.CommonPipelines
import co.cytero.core.data.network.api.ChatBannedApi
import co.cytero.core.data.network.service.ChatBannedApiService
import co.cytero.core.data.platform.DeviceIdProvider
import co.cytero.core.data.platform.NetworkConnectionSource
import co.cytero.core.data.platform.UuidGenerator
import co.cytero.core.data.playback.ChatsController
import co.cytero.core.data.playback.PlaybackQueueController
import co.cytero.core.data.profile.UserNameSource
import co.cytero.extenstions.rx2.GlobalDisposable
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.remote.config.IRemoteConfig

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

import kotlin.jvm.JvmStatic

@Module(includes = [PlaybackModule::class])
object ChatModule {

	@Provides
	@Singleton
	@JvmStatic
	fun provideChatBannedApiService(
		api: ChatBannedApi,
		pipelines: CommonPipelines,
		micrositeProvider: MicrositeProvider
	): ChatBannedApiService {
		// The ban API service is scoped to the microsite it is given, through micrositeProvider,
		// alongside the shared network pipelines.
		return ChatBannedApiService.Impl(api, pipelines, micrositeProvider)
	}

	@Provides
	@Singleton
	@JvmStatic
	fun provideChatMessagesEnabledProvider(
		chatBannedApiService: ChatBannedApiService,
		sessionTypeSource: SessionTypeSource,
		userNameSource: UserNameSource
	): ChatMessagesEnabledProvider {
		// Whether messages can be sent depends on three inputs here: the ban service, the current
		// session type and the user name source.
		return ChatMessagesEnabledProvider.Impl(chatBannedApiService, sessionTypeSource, userNameSource)
	}

	@Provides
	@Singleton
	@JvmStatic
	fun providePrivateChatEnabledProvider(remoteConfig: IRemoteConfig): PrivateChatEnabledProvider {
		// The private-chat switch is read from remote config, and the chats controller consumes
		// it.
		return PrivateChatEnabledProvider.Impl(remoteConfig)
	}

	/**
	 * The general ChatsController. As a singleton, every screen shares one controller tied to the
	 * global disposable.
	 */
	@Provides
	@Singleton
	@JvmStatic
	fun provideChatsController(
		chatServiceFactory: ChatServiceFactory,
		uuidGenerator: UuidGenerator,
		privateChatEnabledProvider: PrivateChatEnabledProvider,
		playbackQueueController: PlaybackQueueController,
		disposable: GlobalDisposable
	): ChatsController {
		return ChatsController.Impl(chatServiceFactory, uuidGenerator, privateChatEnabledProvider, playbackQueueController, disposable)
	}

	@Provides
	@Singleton
	@JvmStatic
	fun provideChatApiFactory(
		networkConnectionSource: NetworkConnectionSource,
		schedulers: SchedulersSet,
		chatConfigProvider: ChatConfigProvider
	): ChatServiceFactory {
		// The factory is built once and holds the connectivity source, the scheduler set and the
		// chat config for every chat service it produces.
		return ChatServiceFactory.Impl(
			networkConnectionSource,
			schedulers,
			chatConfigProvider
		)
	}

	@Provides
	@Singleton
	@JvmStatic
	fun provideChatConfigProvider(
		deviceIdProvider: DeviceIdProvider
	): ChatConfigProvider {
		// Remote settings come from the application instance rather than the graph, read anew at
		// each call, so the provider follows the last fetch.
		return ChatConfigProvider.Impl({ CyteroApplication.getInstance().remoteSettings }, deviceIdProvider)
	}
}
