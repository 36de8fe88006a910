/*
 * Builds the video URL provider through DeviceModule over a PlayUrlApiService on the stub
 * backend's Retrofit, then asks it for the play data of fixed video ids that the stub server
 * answers in different ways. Successful lookups are read with blockingGet. Refusals are read
 * through error, which waits for the single and casts its one error to a LoadUrlException subtype.
 * Signing in first changes both the user put into the URL and which videos the server lets
 * through. The last test runs the provider inside PrepareManager.Impl with the backend's data
 * repository and cache.
 */
package co.cytero.core.data.video

import co.cytero.common.data.LoadUrlException
import co.cytero.common.data.PrepareManager
import co.cytero.core.data.entity.BundleId
import co.cytero.core.data.entity.VideoId
import co.cytero.core.data.network.api.PlayUrlApi
import co.cytero.core.data.network.service.PlayUrlApiService
import co.cytero.testing.TestBackend
import co.cytero.videoapp.util.ApplicationSettings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.powr.core.data.playback.url.PlayUrlPlaceholdersProcessor
import tv.powr.core.di.modules.app.DeviceModule
import java.util.concurrent.TimeUnit

/** The play URL of a video and each way the backend refuses it, as DeviceModule builds the provider. */
@RunWith(RobolectricTestRunner::class)
class VideoUrlProviderTest {

    private val b = TestBackend()
    /**
     * The service and placeholder processor are real; the retrofit, microsite, pipelines and user
     * id provider come from the backend, so requests reach the stub server.
     */
    private val provider = DeviceModule.provideVideoUrlProvider(
        PlayUrlApiService.Impl(b.retrofit.create(PlayUrlApi::class.java), b.microsite, b.pipelines),
        b.userIdProvider, PlayUrlPlaceholdersProcessor(ApplicationSettings.Impl(b.context)), b.context
    )

    @After
    fun stop() = b.close()

    /**
     * Waits up to 5 s and fails unless exactly one error arrived and it is a LoadUrlException;
     * single() throws on zero errors or more than one, and the cast throws on any other exception
     * type.
     */
    private fun error(uid: String) =
        provider.getVideoUrlData(VideoId(uid)).test().awaitDone(5, TimeUnit.SECONDS).errors().single() as LoadUrlException

    @Test
    fun playableVideoGetsItsUrlWithVideoAndUserIdsAndDrm() {
        b.signIn()
        val data = provider.getVideoUrlData(VideoId("drm1")).blockingGet()

        // Once signed in, the URL carries both the video id as cid and the signed-in user u1 as
        // user.
        assertEquals("${b.server.baseUrl()}hls/drm1/master.m3u8?cid=drm1&user=u1", data.url.value)
        assertEquals(UrlData.DrmConfig("widevine", "${b.server.baseUrl()}drm/license", "token-drm1"), data.drmConfig)
    }

    @Test
    fun eachRefusalIsItsOwnError() {
        // movie2 is refused with a bundle error whose recommended bundle, b-movies, also appears
        // among its two bundle ids, in the server's order.
        val bundle = error("movie2") as LoadUrlException.PaymentRequired.Bundle
        assertEquals(BundleId("b-movies"), bundle.recommendedBundleId)
        assertEquals(listOf(BundleId("b-premium"), BundleId("b-movies")), bundle.bundleIds)
        assertEquals("This video needs a subscription or a purchase.", bundle.message)
        // A video sold as a single product comes through the same Bundle error, with the product
        // in productIds.
        assertEquals(listOf(BundleId("p-single")), (error("paid-product") as LoadUrlException.PaymentRequired.Bundle).productIds)
        assertTrue(error("rental1") is LoadUrlException.PaymentRequired.Rental)
        assertTrue(error("geo1") is LoadUrlException.Geoblocked)
        assertTrue(error("broken1") is LoadUrlException.Unplayable)
    }

    @Test
    fun boughtBundleUnlocksThePaidVideo() {
        // Signs in a second user whose account holds the bundle, so paid-bundle comes back with
        // paidAccess set instead of a refusal.
        b.signIn("ben@example.com", "secret2")

        assertTrue(provider.getVideoUrlData(VideoId("paid-bundle")).blockingGet().paidAccess)
    }

    @Test
    fun prepareManagerFillsTheUrlOrTheRefusalMarker() {
        val repository = b.dataRepository()
        // The manager gets the backend's cache, the same one the repository above was built on.
        val prepare = PrepareManager.Impl(repository, b.cache, provider)
        val free = repository.getVideo("clip-1").blockingGet()
        val paid = repository.getVideo("movie2").blockingGet()

        assertTrue(prepare.prepare(free).blockingFirst().url.contains("hls/clip-1/master.m3u8"))
        prepare.prepare(paid).test().awaitDone(5, TimeUnit.SECONDS).assertError(LoadUrlException.PaymentRequired::class.java)
        // The refusal is written onto the paid entity itself: its url field now holds the
        // "video/private" marker.
        assertEquals("video/private", paid.url)
    }
}
