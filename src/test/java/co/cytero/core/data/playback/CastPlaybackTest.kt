/*
 * Plays clip-1 locally through the kit and waits for a second of progress. It then starts a Cast
 * session through the shared CastContext and watches the remote media client. The receiver must
 * get the clip's HLS URL at a position of at least one second, while the local player is disabled.
 * The receiver then seeks to 30 s and the session ends with stopCasting false. After that the
 * local player must be enabled again, with its progress at or past 30 s.
 */
package co.cytero.core.data.playback

import co.cytero.core.data.playback.PlaybackController.State
import co.cytero.core.data.playback.PlaybackTestKit.Companion.video
import co.cytero.core.data.playback.PlaybackTestKit.Companion.waitUntil
import com.google.android.gms.cast.framework.CastContext
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stub.server.StubServer

/** The cast button moves the current video to the receiver at its position, and ending the session brings it back. */
@RunWith(RobolectricTestRunner::class)
class CastPlaybackTest {
    private val server = StubServer.start()

    @After
    fun stop() = server.stop()

    @Test
    fun castingTakesTheVideoAtItsPositionAndTheLocalPlayerResumesWhereTheReceiverWas() {
        val kit = PlaybackTestKit(server)
        val sessions = CastContext.getSharedInstance(kit.context).sessionManager
        // Taken from the combined playbacks controller, which the test expects to report Playing
        // while the receiver plays and the local player is disabled.
        val state = kit.playbacks.state.test()
        val local = kit.local.currentProgress.test()
        kit.queue.playVideos(listOf(video("clip-1")), 0)
        waitUntil { local.values().any { it.position >= 1000 } }

        sessions.startSession()
        val client = sessions.currentCastSession.remoteMediaClient
        waitUntil { client.mediaInfo != null && state.values().last() == State.Playing }
        assertTrue(client.mediaInfo.contentId.contains("hls/clip-1/"))
        assertTrue(client.approximateStreamPosition >= 1000)
        // The local player stays switched off for as long as the session lasts.
        assertTrue(kit.local.isEnabled().blockingFirst() == false)

        // The seek on the receiver sets the position that the local player must take up once the
        // session ends.
        client.seek(30_000)
        sessions.endCurrentSession(false)
        waitUntil { kit.local.isEnabled().blockingFirst() && local.values().last().position >= 30_000 }
    }
}
