/*
 * Uses the full kit, so PlaybackQueueController resolves play URLs from the stub server and plays
 * them on the local player. The first test queues two clips and waits for playback with real
 * progress and a Success queue state. It then steps to the next clip and back, and ends with
 * clip-1 playing on the local controller. The second test queues three videos whose URLs each fail
 * differently and advances after each error. It checks each error's kind and the video it belongs
 * to.
 */
package co.cytero.core.data.playback

import co.cytero.common.data.LoadUrlException
import co.cytero.core.data.playback.PlaybackController.State
import co.cytero.core.data.playback.PlaybackTestKit.Companion.video
import co.cytero.core.data.playback.PlaybackTestKit.Companion.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stub.server.StubServer

/** The queue resolves each video's play URL and plays it on the local ExoPlayer. */
@RunWith(RobolectricTestRunner::class)
class PlaybackQueueControllerTest {
    private val server = StubServer.start()

    @After
    fun stop() = server.stop()

    @Test
    fun queuePlaysLocallyGoesNextAndBack() {
        val kit = PlaybackTestKit(server)
        val queueState = kit.queue.state.test()
        val state = kit.playbacks.state.test()
        val progress = kit.playbacks.progress.test()
        // All four streams are subscribed before playVideos, so no early state or progress is
        // lost.
        val current = kit.queue.currentVideo.test()

        kit.queue.playVideos(listOf(video("clip-1"), video("clip-2")), 0)
        waitUntil { state.values().lastOrNull() == State.Playing }
        // Position and duration must both be positive, so the clip has really advanced and not
        // only been announced as playing.
        waitUntil { progress.values().any { it.position > 0 && it.duration > 0 } }
        assertTrue(queueState.values().last() is PlaybackQueueController.State.Success)

        kit.queue.loadNextVideo()
        waitUntil { current.values().last().toNullable()?.video?.id?.id == "clip-2" }
        kit.queue.loadPrevVideo()
        waitUntil { current.values().last().toNullable()?.video?.id?.id == "clip-1" && state.values().last() == State.Playing }
        // The local controller's own current video is checked as well, which confirms that the
        // queue's choice reached the player.
        assertEquals("clip-1", kit.local.currentVideo.value!!.toNullable()!!.id.id)
    }

    @Test
    fun paidGeoblockedAndUnplayableVideosGiveTheirErrors() {
        val kit = PlaybackTestKit(server)
        // Only Error states pass the filter, so valueCount counts failures alone.
        val errors = kit.queue.state.ofType(PlaybackQueueController.State.Error::class.java).test()

        kit.queue.playVideos(listOf(video("paid-bundle"), video("geo1"), video("broken1")), 0)
        // Each loadNextVideo is issued only after the previous error has arrived, which keeps the
        // errors in queue order.
        waitUntil { errors.valueCount() == 1 }
        kit.queue.loadNextVideo()
        waitUntil { errors.valueCount() == 2 }
        kit.queue.loadNextVideo()
        waitUntil { errors.valueCount() == 3 }

        val kinds = errors.values().map { it.error }
        // The stub server answers these three ids with the three different failures, in the order
        // they were queued.
        assertTrue(kinds[0] is LoadUrlException.PaymentRequired.Bundle)
        assertTrue(kinds[1] is LoadUrlException.Geoblocked)
        assertTrue(kinds[2] is LoadUrlException.Unplayable)
        assertEquals(listOf("paid-bundle", "geo1", "broken1"), errors.values().map { it.playingEntity.video.id.id })
    }
}
