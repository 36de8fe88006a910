/*
 * Builds one ads provider from the app's own module factory methods over a stub backend, asks it
 * for the ads of hand-made video entities and checks what comes back. Most tests set a channel
 * config with onChannel, read the provider's single result through adsOf, and then inspect the
 * VmapAds variant. VMAP-keyed configs give a URL, and VAST configs give inline XML that wraps the
 * tag at the chosen offsets. One test instead hands the provider to PlaybackTestKit and reads the
 * ad tag the player ended up with. Signing in on the backend changes the user id that later calls
 * put into URLs.
 */
package co.cytero.core.data.playback.ads

import co.cytero.core.api.model.AdsConfig
import co.cytero.core.api.model.AdsItem
import co.cytero.core.data.entity.ChannelId
import co.cytero.core.data.entity.ChannelInfoEntity
import co.cytero.core.data.entity.PlayingVideoEntity
import co.cytero.core.data.entity.PlaylistId
import co.cytero.core.data.entity.PlaylistInfoEntity
import android.util.Base64
import co.cytero.core.data.playback.PlaybackController
import co.cytero.core.data.playback.PlaybackTestKit
import co.cytero.core.data.playback.PlaybackTestKit.Companion.video
import co.cytero.core.data.playback.PlaybackTestKit.Companion.waitUntil
import co.cytero.di.modules.app.AdModule
import co.cytero.di.modules.app.AppModule
import co.cytero.di.modules.app.PlaybackModule
import co.cytero.testing.TestBackend
import com.gojuno.koptional.None
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The ads of each video as PlaybackModule and AdModule join AdsProviderImpl, over the stub backend's site config. */
@RunWith(RobolectricTestRunner::class)
class AdsProviderTest {
    private val backend = TestBackend()
    private val context = backend.context
    /**
     * The provider is wired with the same factory calls the DI modules use, so the real
     * placeholder processor, URL builder factory and user id provider are under test; only the
     * data comes from the stub backend.
     */
    private val ads = PlaybackModule.provideAdsProvider(
        AppModule.provideConsumerProvider(backend.dataRepository()),
        PlaybackModule.provideAdsUrlBuilderFactory(),
        backend.userIdProvider,
        AdModule.provideAdsUrlPlaceholdersProcessor(
            AppModule.provideApplicationSettings(context), AppModule.provideScreenSizeProvider(context), AppModule.provideTimeProvider()
        )
    )

    /**
     * JUnit creates a new instance for each test, so each test starts its own stub server in the
     * field above, and this stops it afterwards.
     */
    @After
    fun stop() = backend.close()

    /**
     * Puts clip-1 on a channel whose id and title are both "Clips" and gives it the config; a null
     * config leaves only the site's config to apply.
     */
    private fun onChannel(config: AdsConfig?) = video("clip-1").copy(channel = ChannelInfoEntity(ChannelId("Clips"), "Clips", config))

    /**
     * Blocks on the provider's single and unwraps the optional, so a None result becomes null.
     */
    private fun adsOf(entity: PlayingVideoEntity) = ads.provideAds(entity).blockingGet().toNullable()

    @Test
    fun eachProviderKeyGivesItsUrlWithThePlaceholdersFilled() {
        // For each VMAP key, no [UPPER_CASE] placeholder may survive, and the video id and the
        // channel (lowercased to "clips") must appear in the URL.
        for (key in listOf("doubleclick", "freewheel", "ast", "spotx")) {
            val url = (adsOf(onChannel(AdsConfig(true, AdsItem(key, isVmap = true)))) as VmapAds.Url).url
            assertFalse("$key: $url", Regex("\\[[A-Z_]+]").containsMatchIn(url))
            assertTrue("$key: $url", url.contains("clip-1") && url.contains("clips"))
        }
        // An unknown provider key yields no ads rather than an error.
        assertEquals(null, adsOf(onChannel(AdsConfig(true, AdsItem("unknown", isVmap = true)))))
    }

    @Test
    fun vastTagIsWrappedInVmapAtTheOffsetsOfTheChosenConfig() {
        // No channel config, or a disabled one: the site's (doubleclick VAST, preroll only).
        for (channelConfig in listOf(null, AdsConfig(false, AdsItem("freewheel")))) {
            // A null channel config and a disabled one both fall back to the site's config, so
            // both cases expect the same single preroll break.
            val xml = (adsOf(onChannel(channelConfig)) as VmapAds.Xml).xml
            assertEquals(listOf("start"), Regex("timeOffset=\"([^\"]+)\"").findAll(xml).map { it.groupValues[1] }.toList())
            assertTrue(xml, xml.contains("<![CDATA[https://pubads.g.doubleclick.net/") && xml.contains("output=vast"))
        }
        // An enabled channel config wins over the site's.
        val xml = (adsOf(onChannel(AdsConfig(true, AdsItem("freewheel"), listOf(0, 90, 3725)))) as VmapAds.Xml).xml
        // Offsets are given in seconds: 0 becomes "start", 90 becomes 00:01:30.000, and 3725 (1 h,
        // 2 min, 5 s) becomes 01:02:05.000.
        assertEquals(
            listOf("start", "00:01:30.000", "01:02:05.000"),
            Regex("timeOffset=\"([^\"]+)\"").findAll(xml).map { it.groupValues[1] }.toList()
        )
        // There is one ad break per offset, each with the freewheel tag in CDATA, so three offsets
        // give three tags.
        assertEquals(3, Regex("<!\\[CDATA\\[https://ads.fwmrm.net/").findAll(xml).count())
    }

    @Test
    fun queuedVideoPlaysWithItsVmapAsTheAdTag() {
        // The kit plays through this provider, so the queued video gets the ads worked out as in
        // the tests above.
        val kit = PlaybackTestKit(backend.server, ads)
        // The state observer subscribes before playVideos, so no state change is missed.
        val state = kit.playbacks.state.test()
        kit.queue.playVideos(listOf(onChannel(null)), 0)
        waitUntil { state.values().lastOrNull() == PlaybackController.State.Playing }
        // The VMAP reaches the player as a data URI; the part after "base64," decodes back to the
        // XML, which holds the site's doubleclick preroll.
        val tag = kit.player.player.currentMediaItem!!.playbackProperties!!.adsConfiguration!!.adTagUri.toString()
        val xml = String(Base64.decode(tag.substringAfter("base64,"), Base64.DEFAULT))
        assertTrue(xml, tag.startsWith("data:text/xml") && xml.contains("timeOffset=\"start\"") && xml.contains("doubleclick"))
    }

    @Test
    fun liveEventsAndPlaylistsGoWithoutAds() {
        val clip = video("clip-1")
        // Live events and playlist items get None, even though the same clip on its channel would
        // get the site's ads.
        assertEquals(None, ads.provideAds(PlayingVideoEntity.LiveEvent(clip.video, clip.channel, null)).blockingGet())
        assertEquals(None, ads.provideAds(PlayingVideoEntity.PlaylistItem(clip.video, PlaylistInfoEntity(PlaylistId("pl1"), "List"))).blockingGet())
    }

    @Test
    fun userIdIsZeroUntilSomeoneSignsIn() {
        val config = AdsConfig(true, AdsItem("doubleclick", isVmap = true))
        // Before sign-in ppid is 0; the trailing & makes sure the whole value is 0 and not the
        // start of a longer id.
        assertTrue((adsOf(onChannel(config)) as VmapAds.Url).url.contains("ppid=0&"))
        backend.signIn()
        // After signIn the same config gives ppid=u1, so the URL uses the user id current at the
        // time of each call.
        assertTrue((adsOf(onChannel(config)) as VmapAds.Url).url.contains("ppid=u1&"))
    }
}
