/*
 * Builds an EpgSource through its factory from the stub server's EPG API, a timeline that follows
 * the real clock, and a converter with Android string resources. From the first guide it checks
 * the category titles, the first category's channel ids, that now falls inside the timeline, and
 * that one programme on the first channel is airing now. An unknown EPG id must surface on the
 * error stream as Network. Live-channel play URLs resolve through the post-processing provider:
 * the free channel gives an HLS master URL, and the paid one names the bundle it needs.
 */
package co.cytero.core.data.epg

import co.cytero.core.data.entity.BundleId
import co.cytero.core.data.entity.EpgChannelId
import co.cytero.core.data.network.api.PlayUrlApi
import co.cytero.core.data.network.service.PlayUrlApiService
import co.cytero.core.data.platform.StringResources
import co.cytero.core.data.platform.TimeProvider
import co.cytero.testing.TestBackend
import co.cytero.testing.awaitValues
import co.cytero.videoapp.util.ApplicationSettings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.powr.core.data.playback.url.PlayUrlPlaceholdersProcessor

/** The EPG guide and its channels' play URLs from the stub server. */
@RunWith(RobolectricTestRunner::class)
class EpgSourceTest {

    private val b = TestBackend()

    @After
    fun stop() = b.close()

    private fun source(epgId: String) = EpgSource.Factory.Impl(
        EpgApiService.Impl(b.api, b.microsite, b.pipelines, "androidtv"),
        TimelineProvider.Impl(TimeProvider.Impl(), b.schedulers),
        EpgConverter.Impl(StringResources.Impl(b.context))
    ).create(epgId)

    @Test
    fun guideHoldsTheCategoriesWithTheirChannelsAndProgrammesInTheTimeline() {
        val (timeline, categories) = source("epg1").epg.blockingFirst()

        assertEquals(listOf("News", "Sport"), categories.map { it.title })
        assertEquals(listOf("lc1", "lc2"), categories[0].channels.map { it.id.id })
        val now = System.currentTimeMillis()
        assertTrue(timeline.start <= now && now < timeline.end)
        // single() fails if no programme or more than one covers now, so the stub schedule must
        // have neither gaps nor overlaps at the moment of the run.
        val onNow = categories[0].channels[0].programmes.single { it.start <= now && now < it.end }
        // Any of three titles passes, because which one airs depends on the wall-clock time of the
        // run.
        assertTrue(onNow.title in listOf("Morning News", "Weather", "Business Today"))
    }

    @Test
    fun failedGuideIsANetworkError() {
        val source = source("no-such-epg")
        // The error stream is subscribed before epg so the failure cannot be missed; the epg
        // subscription is what starts the request.
        val errors = source.error.test()
        source.epg.test()

        // awaitValues(1) blocks until the first error arrives, and single() then checks that there
        // is exactly one.
        assertEquals(EpgSource.Error.Network, errors.awaitValues(1).values().single())
    }

    @Test
    fun channelPlaysOrNamesTheBundlesItNeeds() {
        val provider = PostProcessPlayUrlProvider(
            PlayUrlProvider.Impl(PlayUrlApiService.Impl(b.retrofit.create(PlayUrlApi::class.java), b.microsite, b.pipelines)),
            b.userIdProvider, PlayUrlPlaceholdersProcessor(ApplicationSettings.Impl(b.context))
        )

        val free = provider.providePlayUrl(EpgChannelId("lc1")).blockingGet()
        assertTrue((free as PlayUrlProvider.PlayUrlResult.Success).url.endsWith("hls/lc1/master.m3u8"))
        // The error carries both the required bundles and the channel that asked, so the equality
        // checks both of them.
        assertEquals(
            PlayUrlProvider.PlayUrlResult.Error.BundlesRequired(listOf(BundleId("b-premium")), EpgChannelId("lc2")),
            provider.providePlayUrl(EpgChannelId("lc2")).blockingGet()
        )
    }
}
