/*
 * Asks IAdsManager.Impl for the ads info of one video on a "Clips" channel, with each test call
 * passing a different AdsConfig. The manager is built from the test backend's user id provider and
 * a placeholder processor assembled from AppModule's settings, screen-size and time providers.
 * generateAdsInfo reports through a callback, and adsOn turns that into a return value by polling.
 * A config that gives no ads comes back as null.
 */
package co.cytero.videoapp.ads

import android.os.Looper
import co.cytero.core.api.model.AdsConfig
import co.cytero.core.api.model.AdsItem
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.VideoItem
import co.cytero.di.modules.app.AdModule
import co.cytero.di.modules.app.AppModule
import co.cytero.testing.TestBackend
import co.cytero.videoapp.ads.presenters.AdsInfo
import co.cytero.videoapp.ads.presenters.VastAdsInfo
import co.cytero.videoapp.ads.presenters.VmapAdsInfo
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The legacy player's ads: the channel's config picks the VAST or VMAP presenter, whose URL has its placeholders filled. */
@RunWith(RobolectricTestRunner::class)
class LegacyAdsTest {
    /**
     * Closed in stop after each test.
     */
    private val backend = TestBackend()
    private val context = backend.context
    private val manager = IAdsManager.Impl(
        backend.userIdProvider,
        AdModule.provideAdsUrlPlaceholdersProcessor(
            AppModule.provideApplicationSettings(context), AppModule.provideScreenSizeProvider(context), AppModule.provideTimeProvider()
        )
    )
    private val video = Gson().fromJson("""{"uid": "clip-1", "title": "Clip 1"}""", VideoItem::class.java)
    /**
     * Gives the manager a fixed 640 by 360 player, which is the player size it works with.
     */
    private val surface = object : IAdsSurfaceConnector {
        override fun getVideoPlayerWidth() = 640
        override fun getVideoPlayerHeight() = 360
    }

    @After
    fun stop() = backend.close()

    private fun adsOn(config: AdsConfig?): AdsInfo? {
        var result: AdsInfo? = null
        var done = false
        manager.generateAdsInfo(video, Channel(channelId = "Clips", title = "Clips", adsConfig = config), surface) { result = it; done = true }
        // Each round runs the main-looper tasks due within the next 20 ms, then sleeps 20 ms so
        // that background work can progress; 200 rounds give at least about 4 seconds before
        // AssertionError.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            // done is checked rather than result, so a callback that delivers null returns null
            // instead of timing out.
            if (done) return result
            Thread.sleep(20)
        }
        throw AssertionError("no ads info")
    }

    @Test
    fun channelConfigGivesVastWrappedInVmapOrTheVmapUrl() {
        // The offsets 0 and 90 become the VMAP timeOffsets "start" and "00:01:30.000", since 90
        // seconds is 1 minute 30.
        val vast = adsOn(AdsConfig(true, AdsItem("freewheel"), listOf(0, 90))) as VastAdsInfo
        val xml = vast.adsResponse!!
        // A VAST result carries the whole response document and no tag URL.
        assertNull(vast.adTagUrl)
        assertEquals(listOf("start", "00:01:30.000"), Regex("timeOffset=\"([^\"]+)\"").findAll(xml).map { it.groupValues[1] }.toList())
        // Passing xml as the message prints the document if the check fails.
        assertTrue(xml, xml.contains("<![CDATA[https://ads.fwmrm.net/"))

        val url = (adsOn(AdsConfig(true, AdsItem("spotx", isVmap = true))) as VmapAdsInfo).adTagUrl!!
        // None of the bracketed placeholder tokens may remain in the VMAP tag URL.
        assertFalse(url, Regex("\\[(VUID|CIDLC|USER_ID|WIDTH|HEIGHT)]").containsMatchIn(url))
        // The URL must contain the video uid and "clips" in lower case, although the channel id is
        // "Clips".
        assertTrue(url, url.contains("clip-1") && url.contains("clips"))

        // An unknown ad source: no ads.
        assertNull(adsOn(AdsConfig(true, AdsItem("unknown"))))
    }
}
