/*
 * Builds the caption-language service and the video-quality chain with PlaybackModule's own
 * providers on a PlaybackTestKit, then plays clip-1 from the stub's HLS master playlist. The
 * captions test waits for three caption settings and takes the third as the English choice. It
 * checks that selecting English and then TurnOff is saved in CaptionsSettingStorage and written
 * into the track selector's parameters. The quality test reads the stream heights from the player
 * and sets a global manual quality, then checks the selected quality and the selector override. It
 * then switches to Auto and checks that the override is gone.
 */
package co.cytero.core.data.playback

import co.cytero.core.data.entity.playback.Quality
import co.cytero.core.data.playback.PlaybackTestKit.Companion.video
import co.cytero.core.data.playback.PlaybackTestKit.Companion.waitUntil
import co.cytero.core.data.playback.closedcaptions.CaptionsSettingStorage
import co.cytero.core.data.playback.closedcaptions.CaptionsSettingStorage.CaptionsType
import co.cytero.di.modules.app.PlaybackModule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stub.server.StubServer

/** Captions and quality as PlaybackModule joins them to the local player, on the stub server's HLS master playlist. */
@RunWith(RobolectricTestRunner::class)
class CaptionsAndQualityTest {
    private val server = StubServer.start()

    @After
    fun stop() = server.stop()

    @Test
    fun captionsChoiceIsStoredAndAppliedToThePlayer() {
        val kit = PlaybackTestKit(server)
        val captions = PlaybackModule.provideCaptionLanguageService(
            kit.trackSelector, PlaybackModule.provideCaptionLanguageSettingStorage(kit.context), kit.disposable,
            PlaybackModule.provideSystemCaptionSettingProvider(kit.context), kit.local
        )
        val settings = captions.settings.test()

        kit.queue.playVideos(listOf(video("clip-1")), 0)
        // The list holds three entries only once the playlist's text tracks are known; the test
        // treats index 2 as the English track and asserts its language.
        waitUntil { settings.values().any { it.size == 3 } }
        val english = settings.values().first { it.size == 3 }[2] as CaptionsType.User
        assertEquals("en", english.language)

        captions.select(english)
        // A new storage instance on the same context reads the choice back, so it is stored and
        // not only held by the service.
        assertEquals(english, CaptionsSettingStorage.Impl(kit.context).captionsType)
        assertEquals(listOf("en"), kit.trackSelector.parameters.preferredTextLanguages)

        captions.select(CaptionsType.TurnOff)
        assertEquals(CaptionsType.TurnOff, CaptionsSettingStorage.Impl(kit.context).captionsType)
        // TurnOff empties the preferred languages and sets some disabled text-track flags; the
        // exact flag value is not checked.
        assertTrue(kit.trackSelector.parameters.preferredTextLanguages.isEmpty())
        assertNotEquals(0, kit.trackSelector.parameters.disabledTextTrackSelectionFlags)
    }

    @Test
    fun qualitiesComeFromTheMasterPlaylistAndAChoiceLimitsThePlayer() {
        val kit = PlaybackTestKit(server)
        val global = PlaybackModule.provideQualitiesProvider()
        val processor = PlaybackModule.provideVideoQualityProcessor(
            kit.player, PlaybackModule.provideVideoQualitySelector(kit.trackSelector), global, kit.schedulers, kit.disposable
        )
        // selectedQuality is what the processor settles on, which can differ from the quality
        // requested globally.
        val selected = PlaybackModule.provideCurrentVideoQualitiesSource(processor).selectedQuality.test()
        val qualities = kit.player.qualities.test()

        kit.queue.playVideos(listOf(video("clip-1")), 0)
        // qualities emits Optionals; the wait ends at the first emission that holds a non-empty
        // list.
        waitUntil { !qualities.values().last().toNullable().isNullOrEmpty() }
        val tracks = qualities.values().last().toNullable()!!
        assertEquals(listOf(360, 720), tracks.map { it.format.height }.sorted())
        val low = tracks.first { it.format.height == 360 }
        val groups = low.trackGroupArrayWrapper.trackGroupArray

        // 480 is not one of the playlist's heights, 360 and 720; the next wait shows the request
        // settling on Manual(360), the lower one, not 720.
        global.quality = Quality.Manual(480)
        waitUntil { selected.values().last() == Quality.Manual(360) }
        // The override for the 360 track's renderer and group pins exactly that one track index.
        assertEquals(low.trackIndex, kit.trackSelector.parameters.getSelectionOverride(low.rendererIndex, groups)!!.tracks.single())

        global.quality = Quality.Auto
        waitUntil { selected.values().last() == Quality.Auto }
        // Auto removes the override instead of pinning another track.
        assertFalse(kit.trackSelector.parameters.hasSelectionOverride(low.rendererIndex, groups))
    }
}
