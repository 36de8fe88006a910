package co.cytero.core.analytics

import co.cytero.core.data.entity.ChannelId
import co.cytero.core.data.entity.ChannelInfoEntity
import co.cytero.core.data.entity.VideoId
import co.cytero.core.data.entity.VideoInfoEntity
import co.cytero.core.data.network.api.AnalyticsApi
import co.cytero.di.modules.app.AnalyticsModule
import co.cytero.testing.TestBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.powr.core.data.entity.playback.ads.VideoAdsInfo

/** Playback events go through the module's trackers to the stub server's analytics. */
@RunWith(RobolectricTestRunner::class)
class PlaybackAnalyticsTest {

    private val b = TestBackend()

    @After
    fun stop() = b.close()

    @Test
    fun aWatchedVideoReachesTheServer() {
        val apiService = AnalyticsModule.provideAnalyticsApiService(b.context, b.retrofit.create(AnalyticsApi::class.java), b.microsite, b.pipelines)
        val tracker = AnalyticsModule.provideTracker(b.context, PlatformTrackersProvider.Impl(emptyList()), apiService, b.disposable)
        val analytics = AnalyticsModule.providePlaybackAnalytics(tracker)
        val video = VideoInfoEntity(VideoId("clip-1"), "Clip", null, 60, null, VideoAdsInfo(null, null, null, null))

        analytics.trackVideoWatched(video, ChannelInfoEntity(ChannelId("news"), "News", null), 7000, 60000, 8000)

        val end = System.currentTimeMillis() + 5000
        while (b.server.analyticsEvents().isEmpty() && System.currentTimeMillis() < end) Thread.sleep(10)
        val event = b.server.analyticsEvents().single()
        assertEquals("video_watched", event.get("event").asString)
        val properties = event.getAsJsonObject("properties")
        assertEquals("clip-1", properties.get("videoId").asString)
        assertEquals("7000", properties.get("playingTime").asString)
    }
}
