/*
 * Runs the home screen and the playback screen under Robolectric against StubServerRule. It taps
 * the first item of the "Clips" shelf and replays the started intent into PlaybackActivity. It
 * then follows the app's local playback controller: it waits for Playing, waits for ten seconds of
 * position, seeks near the end and waits for Ended. The analytics events the server recorded for
 * clip-1 must be exactly loaded, watched and ended. Both activities are torn down at the end.
 */
package co.cytero.core.analytics

import co.cytero.core.data.playback.PlaybackController.State
import co.cytero.testing.StubServerRule
import co.cytero.testing.shelf
import co.cytero.testing.waitFor
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.MainActivity
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.activity.PlaybackActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A video played on the phone's playback screen sends its events to the stub server's analytics. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h3000dp")
class PlaybackAnalyticsTest {

    @get:Rule
    val backend = StubServerRule()

    /**
     * Keeps only events whose name starts with video_, so other analytics sent by the same screens
     * do not affect the assertions.
     */
    private fun events() = backend.server.analyticsEvents().filter { it.get("event").asString.startsWith("video_") }

    @Test
    fun aVideoPlayedToItsEndReachesTheServer() {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup()
        home.get().shelf("Clips").list.getChildAt(0).performClick()
        // Robolectric records a started activity instead of launching it, so the recorded intent
        // is passed on to build PlaybackActivity.
        val player = Robolectric.buildActivity(PlaybackActivity::class.java, shadowOf(home.get()).nextStartedActivity).setup()

        val local = CyteroApplication.getInstance().appComponent.provideLocalPlaybackController()
        val state = local.state.test()
        waitFor("the clip to play") { state.values().lastOrNull() == State.Playing }
        // Ten seconds of play, then to the end.
        val exo = local.player.player
        waitFor("ten seconds of play") { exo.currentPosition >= 10_000 }
        // Seeks to 59.5 s so the clip reaches Ended without playing through the rest in real time.
        exo.seekTo(59_500)
        waitFor("the end") { State.Ended in state.values() }

        // At the end the row's next clip plays, and the first one's summary is sent.
        val sent = { events().filter { it.getAsJsonObject("properties").get("videoId").asString == "clip-1" }.map { it.get("event").asString } }
        waitFor("the summary") { "video_ended" in sent() && "video_watched" in sent() }
        // Compared as a set, so repeated events and their order do not matter, but any other
        // video_ event for clip-1 fails the test.
        assertEquals(setOf("video_loaded", "video_watched", "video_ended"), sent().toSet())
        player.pause().stop().destroy()
        home.pause().stop().destroy()
    }
}
