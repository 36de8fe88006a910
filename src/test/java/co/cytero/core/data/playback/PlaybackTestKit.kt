/*
 * Wires the ExoPlayer-based local player, the local and Cast controllers, the combined playbacks
 * controller and the queue controller by hand. Every URL request goes to the given stub server
 * under microsite "demo". Fields are built in declaration order, so each uses only those above it,
 * and all of them share one GlobalDisposable and one SchedulersSet. Catalogue lookups go to a
 * repository that throws on any call. Ads are empty unless a provider is passed. The companion
 * supplies the video factory and waitUntil, which pumps the main looper so player callbacks are
 * delivered while a test waits.
 */
package co.cytero.core.data.playback

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import co.cytero.common.cache.CacheRepository
import co.cytero.common.data.IDataRepository
import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.api.model.Thumbnail
import co.cytero.core.data.MicrositeProvider
import co.cytero.core.data.entity.ChannelId
import co.cytero.core.data.entity.ChannelInfoEntity
import co.cytero.core.data.entity.PlayingVideoEntity
import co.cytero.core.data.entity.VideoId
import co.cytero.core.data.entity.VideoInfoEntity
import co.cytero.core.data.network.CommonPipelines
import co.cytero.core.data.network.NetworkFactory
import co.cytero.core.data.network.api.PlayUrlApi
import co.cytero.core.data.network.service.PlayUrlApiService
import co.cytero.core.data.playback.ads.AdsLoaderWrapperImpl
import co.cytero.core.data.playback.ads.AdsProvider
import co.cytero.core.data.playback.ads.BindableAdViewProviderWrapperImpl
import co.cytero.core.data.playback.ads.events.AdErrorSource
import co.cytero.core.data.playback.ads.events.AdEventSource
import co.cytero.core.data.playback.cast.CastService
import co.cytero.core.data.playback.closedcaptions.CaptionsTrackSelector
import co.cytero.core.data.playback.player.LocalVideoPlayer
import co.cytero.core.data.video.VideoUrlProvider
import co.cytero.extenstions.rx2.GlobalDisposable
import com.gojuno.koptional.None
import com.gojuno.koptional.Optional
import io.reactivex.Single
import org.robolectric.Shadows.shadowOf
import stub.server.StubServer
import tv.powr.core.data.entity.playback.ads.VideoAdsInfo
import java.lang.reflect.Proxy

/** The playback core as PlaybackModule joins it, over the stub server (test helper). */
class PlaybackTestKit(server: StubServer, adsProvider: AdsProvider? = null) {
    val context = RuntimeEnvironment.getApplication()
    val schedulers = SchedulersSet.Impl()
    val disposable = GlobalDisposable.Impl()
    /**
     * The same selector goes into the player, and tests read it afterwards to see the parameters
     * set by the captions and quality code.
     */
    val trackSelector = CaptionsTrackSelector()
    val player = LocalVideoPlayer.Impl(
        context, trackSelector,
        AdsLoaderWrapperImpl(context, AdEventSource.Impl(), AdErrorSource.Impl()),
        BindableAdViewProviderWrapperImpl(), schedulers
    )
    val local = LocalPlaybackController.Impl(player, disposable, MediaItemWrapperFactory.Impl())
    val castService = CastService.Impl(context, schedulers)
    val remote = RemotePlaybackController.Impl(castService, disposable, schedulers)
    val backgroundSettings = PlaybackBackgroundSettingsProvider.Impl()
    /**
     * Receives both controllers; tests read state and progress here rather than from the local
     * controller when casting can take over.
     */
    val playbacks = PlaybacksController.Impl(local, remote, disposable, backgroundSettings)
    /**
     * The three strings are passed in as given; play-URL requests use a Retrofit of their own,
     * built by NetworkFactory for the stub server.
     */
    private val urls = VideoUrlProvider.Impl(
        "unavailable", "geoblocked", "payment",
        PlayUrlApiService.Impl(
            NetworkFactory.retrofit(server.baseUrl()).create(PlayUrlApi::class.java),
            MicrositeProvider.Impl { "demo" }, CommonPipelines.Impl()
        )
    )
    /**
     * PlaybackChannelProvider and VideoInfoProvider each get a CacheRepository of their own, and
     * both get the throwing repository.
     */
    val queue = PlaybackQueueController.Impl(
        disposable, playbacks, urls, PlaybackChannelProvider.Impl(noData, CacheRepository()),
        VideoInfoProvider.Impl(noData, CacheRepository()),
        adsProvider ?: object : AdsProvider {
            // The default provider answers None for every entity, so a test that passes no
            // provider plays without ads.
            override fun provideAds(playingEntity: PlayingVideoEntity) = Single.just<Optional<co.cytero.core.data.playback.ads.VmapAds>>(None)
        },
        schedulers
    )

    companion object {
        /** Queues here are given as lists, so the catalogue is never asked. */
        private val noData = Proxy.newProxyInstance(IDataRepository::class.java.classLoader, arrayOf(IDataRepository::class.java)) { _, m, _ ->
            throw UnsupportedOperationException(m.name)
        } as IDataRepository

        val channel = ChannelInfoEntity(ChannelId("clips"), "Clips", null)

        // The same duration goes to the entity and, as an Int, to the ads info. For example,
        // video("clip-1") gets the title Video clip-1 and the external id ext-clip-1.
        fun video(uid: String, duration: Long = 60) = PlayingVideoEntity.Video(
            VideoInfoEntity(VideoId(uid), "Video $uid", "About $uid", duration, null as Thumbnail?, VideoAdsInfo("Cat", "ext-$uid", null, duration.toInt())),
            channel
        )

        /** Runs the main looper (and waits for the player's own thread) until [done] holds. */
        fun waitUntil(timeoutMs: Long = 15000, done: () -> Boolean) {
            // The deadline is taken from the wall clock, 15000 ms after the call by default.
            val end = System.currentTimeMillis() + timeoutMs
            while (!done()) {
                // Once the deadline passes while done() is still false, check throws an
                // IllegalStateException with the message timed out.
                check(System.currentTimeMillis() < end) { "timed out" }
                // Advances the main looper's clock by 100 ms and runs the tasks due in it; the 20
                // ms real sleep after it lets work on other threads move on before done() is
                // checked again.
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
                Thread.sleep(20)
            }
        }
    }
}
