/*
 * Wires the sign-in and session graph for Dagger, with every binding except the user id provider
 * scoped to one instance per component. SessionStorage and SessionManager are both built on the
 * object from Session.getInstance(), and the manager also stands in for SessionTypeSource.
 * AuthService draws on the session manager, the API service, purchases and the id providers. The
 * phone and TV interactors both wrap that one AuthService, so sign-in state seen from either form
 * factor comes from the same object.
 */
package co.cytero.di.modules.app

import android.content.Context

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.analytics.AuthAnalytics
import co.cytero.core.data.MicrositeProvider
import co.cytero.core.data.auth.AnonymousUserIdProvider
import co.cytero.core.data.auth.AuthService
import co.cytero.core.data.auth.SessionManager
import co.cytero.core.data.auth.SessionStorage
import co.cytero.core.data.auth.SessionTypeSource
import co.cytero.core.data.network.CommonPipelines
import co.cytero.core.data.network.api.AuthApi
import co.cytero.core.data.network.service.AuthApiService
import co.cytero.core.data.platform.DeviceIdProvider
import co.cytero.extenstions.rx2.GlobalDisposable
import co.cytero.tvapp.domain.auth.AuthInteractorTv
import co.cytero.videoapp.data.Session
import co.cytero.videoapp.domain.auth.AuthInteractorPhone
import co.cytero.videoapp.services.purchase.PurchaseService

import com.pelrotec.common.ads.AdTrackingUserIdProvider
import com.pelrotec.common.ads.AdsPrivacyService
import com.pelrotec.common.ads.UserIdProvider

import dagger.Module
import dagger.Provides
import dagger.Reusable

import javax.inject.Singleton

import kotlin.jvm.JvmStatic

@Module
object AuthModule {

	@Provides
	@Singleton
	@JvmStatic
	fun provideAnonymousUserIdProvider(context: Context): AnonymousUserIdProvider =
		AnonymousUserIdProvider.Impl(context)

	/**
	 * Constructor arguments are positional and follow the Impl's own order, not this parameter
	 * list: apiService and analytics come before anonymousUserIdProvider, and micrositeProvider
	 * before deviceIdProvider. Any reordering has to match the constructor.
	 */
	@Provides
	@Singleton
	@JvmStatic
	fun provideAuthService(
		sessionManager: SessionManager,
		purchaseService: PurchaseService,
		disposable: GlobalDisposable,
		anonymousUserIdProvider: AnonymousUserIdProvider,
		apiService: AuthApiService,
		deviceIdProvider: DeviceIdProvider,
		micrositeProvider: MicrositeProvider,
		analytics: AuthAnalytics
	): AuthService =
		AuthService.Impl(sessionManager, purchaseService, disposable, apiService, analytics, anonymousUserIdProvider, micrositeProvider, deviceIdProvider)

	/**
	 * Storage and manager are each handed the result of Session.getInstance(), so the persisted
	 * copy and the live manager are built over the same session accessor.
	 */
	@Provides
	@Singleton
	@JvmStatic
	fun provideSessionStorage(context: Context): SessionStorage =
		SessionStorage.Impl(Session.getInstance(), context)

	@Provides
	@Singleton
	@JvmStatic
	fun provideSessionManager(sessionStorage: SessionStorage): SessionManager =
		SessionManager.Impl(Session.getInstance(), sessionStorage)

	/**
	 * Returns the singleton SessionManager itself rather than a new object, so anything asking for
	 * SessionTypeSource reads the manager's state.
	 */
	@Provides
	@Singleton
	@JvmStatic
	fun provideSessionTypeSource(sessionManager: SessionManager): SessionTypeSource =
		sessionManager

	@Provides
	@Singleton
	@JvmStatic
	fun provideAuthInteractorPhone(authService: AuthService): AuthInteractorPhone =
		AuthInteractorPhone.Impl(authService)

	/**
	 * Like the phone interactor, this wraps the shared singleton AuthService; the two differ only
	 * in the Impl class chosen.
	 */
	@Provides
	@Singleton
	@JvmStatic
	fun provideAuthInteractorTv(authService: AuthService): AuthInteractorTv =
		AuthInteractorTv.Impl(authService)

	@Provides
	@Singleton
	@JvmStatic
	fun provideAuthApiService(commonPipelines: CommonPipelines, authApi: AuthApi): AuthApiService =
		AuthApiService.Impl(authApi, commonPipelines)

	@Provides
	@Reusable
	@JvmStatic
	fun provideUserIdProvider(
		sessionManager: SessionManager,
		adsPrivacyService: AdsPrivacyService,
		anonymousUserIdProvider: AnonymousUserIdProvider,
		schedulers: SchedulersSet
	): UserIdProvider = AdTrackingUserIdProvider(adsPrivacyService, sessionManager, anonymousUserIdProvider, schedulers)
}
