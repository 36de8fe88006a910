/*
 * Wires the app's data layer by hand over a freshly started stub server. One Retrofit instance
 * takes its user id from this object's own Session. The auth, watch-later, continue-watching and
 * history sources all reach that session through one SessionManager. Tests use the public fields
 * directly or call dataRepository for a repository on the shared cache. signIn goes through
 * AuthService against the stub server. The fake purchase service counts its syncs. awaitValues and
 * awaitUntil poll a TestObserver while running the main looper. close stops the server, so every
 * TestBackend must be closed.
 */
package co.cytero.testing

import android.content.Context
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import co.cytero.common.cache.CacheRepository
import co.cytero.common.data.DataRepository
import co.cytero.common.data.LoadingItemsState
import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.analytics.AuthAnalytics
import co.cytero.core.data.MicrositeProvider
import co.cytero.core.data.auth.AnonymousUserIdProvider
import co.cytero.core.data.auth.AuthService
import co.cytero.core.data.auth.SessionManager
import co.cytero.core.data.auth.SessionStorage
import co.cytero.core.data.continuewatching.ContinueWatchingApiService
import co.cytero.core.data.continuewatching.ContinueWatchingSource
import co.cytero.core.data.network.CommonPipelines
import co.cytero.core.data.network.NetworkFactory
import co.cytero.core.data.network.api.AuthApi
import co.cytero.core.data.platform.DeviceIdProvider
import co.cytero.core.data.watchlater.WatchLaterSource
import co.cytero.di.modules.app.AuthModule
import co.cytero.extenstions.rx2.GlobalDisposable
import co.cytero.videoapp.api.CyteroApi
import co.cytero.videoapp.data.Session
import co.cytero.videoapp.repositories.progress.IHistoryProgressRepository
import co.cytero.videoapp.services.purchase.PurchaseService
import com.pelrotec.common.ads.AdsPrivacyService
import io.reactivex.Completable
import io.reactivex.observers.TestObserver
import org.robolectric.Shadows.shadowOf
import stub.server.StubServer
import java.io.Closeable
import java.time.Duration

/**
 * The stub server and the app's data objects over it, joined as AppModule and AuthModule join
 * them, on a session of their own. Only the purchases and analytics are counted.
 */
class TestBackend : Closeable {
    val server: StubServer = StubServer.start()
    val context: Context = RuntimeEnvironment.getApplication()
    val session = Session()
    /**
     * As a lambda it reads the session whenever NetworkFactory calls it, not once here, so later
     * sign-ins are seen; it gives null while the session is anonymous.
     */
    val retrofit = NetworkFactory.retrofit(server.baseUrl()) { if (session.isAnonymous) null else session.userId }
    val api: CyteroApi = retrofit.create(CyteroApi::class.java)
    /**
     * The microsite is always "demo".
     */
    val microsite = MicrositeProvider.Impl { "demo" }
    val pipelines = CommonPipelines.Impl()
    val schedulers = SchedulersSet.Impl()
    val disposable = GlobalDisposable.Impl()
    /**
     * SessionManager and SessionStorage wrap the same Session that the Retrofit lambda reads.
     */
    val sessionManager = SessionManager.Impl(session, SessionStorage.Impl(session, context))
    val anonymousIds = AnonymousUserIdProvider.Impl(context)
    val adsPrivacy = AdsPrivacyService.Impl(context)
    val userIdProvider = AuthModule.provideUserIdProvider(sessionManager, adsPrivacy, anonymousIds, schedulers)
    /**
     * Counts syncs: the Completable below increments it each time it is subscribed, since
     * fromAction runs its action once per subscription.
     */
    var purchaseSyncs = 0
    val auth = AuthService.Impl(
        sessionManager,
        object : PurchaseService {
            override fun synchronizePurchases() = Completable.fromAction { purchaseSyncs++ }
            // Purchase status never emits, and purchaseItem does nothing, so only syncs are
            // observable.
            override val status = io.reactivex.Observable.never<co.cytero.videoapp.services.purchase.PurchaseStatus>()
            override fun purchaseItem(request: co.cytero.videoapp.services.purchase.PurchaseRequest) {}
        },
        disposable,
        AuthModule.provideAuthApiService(pipelines, retrofit.create(AuthApi::class.java)),
        object : AuthAnalytics {
            // Sign-in and sign-out tracking do nothing.
            override fun trackSignIn() {}
            override fun trackSignOut() {}
        },
        anonymousIds, microsite, DeviceIdProvider.Impl(context)
    )
    val continueService = ContinueWatchingApiService.Impl(api, microsite, pipelines)
    val history = IHistoryProgressRepository.Impl(continueService, sessionManager, disposable, schedulers)
    val continueWatching = ContinueWatchingSource.Impl(continueService, sessionManager, history, schedulers)
    val watchLater = WatchLaterSource.Impl(api, microsite, sessionManager, disposable, schedulers)
    /**
     * One cache per backend, shared by every repository that dataRepository makes and by anything
     * else a test hands it to.
     */
    val cache = CacheRepository()

    /**
     * Each call builds a new repository, but all of them share the cache, session, watchLater and
     * continueWatching; cyteroApi lets a test pass another API.
     */
    fun dataRepository(state: LoadingItemsState = LoadingItemsState(), cyteroApi: CyteroApi = api) =
        DataRepository(cache, { microsite.microsite }, cyteroApi, { session }, state, adsPrivacy, watchLater, continueWatching,
            java.util.concurrent.TimeUnit.MILLISECONDS)

    /**
     * Blocks until the stub server answers; an error from the sign-in is thrown here.
     */
    fun signIn(email: String = "anna@example.com", password: String = "secret1") = auth.signIn(email, password).blockingGet()

    override fun close() = server.stop()
}

/** Waits (running the main looper) until [count] values arrived. */
fun <T> TestObserver<T>.awaitValues(count: Int): TestObserver<T> = awaitUntil { valueCount() >= count }

/** Waits (running the main looper) until [done] holds, an error came or 5 s passed. */
fun <T> TestObserver<T>.awaitUntil(done: TestObserver<T>.() -> Boolean): TestObserver<T> {
    // The deadline is wall-clock time, 5 s from the call.
    val end = System.currentTimeMillis() + 5000
    // It stops early on the first error, so a failing stream doesn't wait out the deadline; it
    // returns either way, so the caller must assert.
    while (!done() && errorCount() == 0 && System.currentTimeMillis() < end) {
        // Moves the main looper's clock 20 ms and runs what is then due, then sleeps 10 ms of real
        // time for background threads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(10)
    }
    return this
}
