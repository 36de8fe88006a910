/*
 * Creates a single MenuRouter for context menus and exposes the same object as MenuController. The
 * router's subscriptions live in a child of the global disposable, and a share-URL helper is built
 * inline rather than taken from the graph.
 */
package co.cytero.di.modules.app

import co.cytero.core.data.PermissionsProvider
import co.cytero.core.data.auth.SessionTypeSource
import co.cytero.core.data.platform.StringResources
import co.cytero.core.data.video.ShareUrlProvider
import co.cytero.core.data.watchlater.WatchLaterSource
import co.cytero.extenstions.rx2.GlobalDisposable
import co.cytero.extenstions.rx2.newChildDisposable
import co.cytero.videoapp.repositories.progress.IHistoryProgressRepository
import co.cytero.videoapp.ui.viewmodel.contextmenu.ContextMenuShareUrl
import co.cytero.videoapp.ui.viewmodel.contextmenu.MenuRouter
import co.cytero.videoapp.ui.viewmodel.contextmenu.viewmodels.api.MenuController
import co.cytero.videoapp.util.ApplicationSettings

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

import kotlin.jvm.JvmStatic

@Module
object ContextMenuModule {
	@Provides
	@Singleton
	@JvmStatic
	fun provideMenuRouter(
		globalDisposable: GlobalDisposable,
		shareUrlProvider: ShareUrlProvider,
		stringResources: StringResources,
		watchLaterSource: WatchLaterSource,
		sessionSource: SessionTypeSource,
		permissionsProvider: PermissionsProvider,
		applicationSettings: ApplicationSettings,
		historyProgress: IHistoryProgressRepository
	): MenuRouter {
		// Subscriptions are kept in a child obtained from the global disposable rather than in the
		// global one directly.
		val disposables = globalDisposable.newChildDisposable()
		// The ContextMenuShareUrl wrapper is created here around the injected ShareUrlProvider and
		// has no binding of its own.
		return MenuRouter.Impl(
			disposables,
			ContextMenuShareUrl.Impl(shareUrlProvider),
			watchLaterSource,
			sessionSource,
			permissionsProvider,
			stringResources,
			applicationSettings,
			historyProgress
		)
	}

	@Provides
	@Singleton
	@JvmStatic
	fun provideMenuController(menuRouter: MenuRouter): MenuController {
		// Returns the router instance itself, so menu controller calls and routing act on one
		// object.
		return menuRouter
	}
}
