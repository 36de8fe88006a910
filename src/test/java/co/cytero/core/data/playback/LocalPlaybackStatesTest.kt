/*
 * Drives the kit's LocalPlaybackController.Impl directly, without the queue, with an HLS URL for
 * clip-1 built by hand. Starting the video yields Idle, Buffering and Pausing. resume and pause
 * then give Playing and Pausing, and a seek near the end gives Ended with the current video
 * cleared. stopLocalPlayer brings the state back to Idle.
 */
package co.cytero.core.data.playback

import co.cytero.core.data.playback.PlaybackController.State
import co.cytero.core.data.playback.PlaybackTestKit.Companion.video
import co.cytero.core.data.playback.PlaybackTestKit.Companion.waitUntil
import co.cytero.core.data.video.UrlData
import com.gojuno.koptional.None
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stub.server.StubServer

/** The local player's states as LocalPlaybackController reports them. */
@RunWith(RobolectricTestRunner::class)
class LocalPlaybackStatesTest {
    private val server = StubServer.start()

    @After
    fun stop() = server.stop()

    @Test
    fun playerStatesMapToTheControllerStates() {
        val kit = PlaybackTestKit(server)
        val local = kit.local
        val state = local.state.test()
        val url = UrlData(UrlData.Url(server.baseUrl() + "hls/clip-1/master.m3u8", "hls"), false)
        local.setPlayerEnable()

        // Started at position 0 with the last argument false, the player stops at Pausing once
        // loaded instead of playing, as the next wait shows.
        local.startPlayVideo(PlaybackController.VideoViewData(url, video("clip-1"), null), 0, false)
        waitUntil { state.values().last() == State.Pausing }
        // distinct() drops repeats, so this checks the order in which states first appear, not how
        // often each was reported.
        assertEquals(listOf(State.Idle, State.Buffering, State.Pausing), state.values().distinct())
        local.resume()
        waitUntil { state.values().last() == State.Playing }
        local.pause()
        waitUntil { state.values().last() == State.Pausing }

        local.player.seekTo(59_500)
        local.resume()
        waitUntil { state.values().last() == State.Ended }
        // At Ended the controller's current video is None, not the clip that has just played.
        assertEquals(None, local.currentVideo.value)
        local.stopLocalPlayer()
        waitUntil { state.values().last() == State.Idle }
    }
}
