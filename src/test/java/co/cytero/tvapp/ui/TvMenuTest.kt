/*
 * Drives the TV home's item menu, the live event page and next-episode choice under Robolectric,
 * against the stub server that StubServerRule provides. startHome puts a user in the Session
 * singleton, runs SplashActivity and builds MainActivity from the intent the splash starts. choose
 * then opens an item's menu through menuRouter and clicks the action with the given title. started
 * then takes the next intent the home launched, so each choose is followed by at most one started.
 * The last test skips the UI and feeds PlayNextEpisodeState a handler that records what it is told
 * to play.
 */
package co.cytero.tvapp.ui

import android.content.Intent
import android.widget.TextView
import androidx.leanback.app.GuidedStepSupportFragment
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.User
import co.cytero.core.api.model.VideoItem
import co.cytero.core.data.playback.PlaybackController
import co.cytero.testing.StubServerRule
import co.cytero.testing.waitFor
import co.cytero.tvapp.ui.contextmenu.ContextMenuGuidedFragment
import co.cytero.tvapp.ui.liveevent.LiveEventInactiveFragment
import co.cytero.tvapp.ui.playback.IVideoQueueHandler
import co.cytero.tvapp.ui.playback.PlayNextEpisodeState
import co.cytero.videoapp.R
import co.cytero.videoapp.data.Session
import co.cytero.videoapp.ui.viewmodel.contextmenu.ContextVideoItem
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** MainActivity's handling of each menu choice, the live event's page and the next episode. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
class TvMenuTest {

    /**
     * The annotation targets the getter because JUnit needs a public rule member, so the rule
     * wraps every test in a running stub server.
     */
    @get:Rule
    val backend = StubServerRule()

    private fun startHome(user: String): MainActivity {
        // The user is set before the splash is built, so the splash and the home read this guest
        // or signed-in session.
        Session.getInstance().user = Gson().fromJson(user, User::class.java)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // peekNextStartedActivity leaves the intent queued, so the next line can still take it
        // with nextStartedActivity.
        waitFor("the home screen") { shadowOf(splash).peekNextStartedActivity() != null }
        // Building MainActivity from the splash's own intent passes any extras on, as a real
        // launch would.
        return Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
    }

    /** Opens the item's menu as a card's click does and chooses [choice]. */
    private fun MainActivity.choose(channelId: String, item: String, choice: String) {
        val video = Gson().fromJson(item, VideoItem::class.java)
        // The channel id also serves as the channel's title.
        menuRouter.showMenu(ContextVideoItem(Channel(channelId = channelId, title = channelId), video))
        waitFor("the menu") { GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(supportFragmentManager) != null }
        val menu = GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(supportFragmentManager) as ContextMenuGuidedFragment
        // first throws when no action has this title, which fails the test; "Resume", for example,
        // is only offered when saved progress exists.
        menu.onGuidedActionClicked(menu.actions.first { it.title.toString() == choice })
        // Waiting for the menu to close lets the chosen action finish launching before started()
        // looks for the intent.
        waitFor("the menu to close") { GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(supportFragmentManager) == null }
    }

    private fun MainActivity.started(): Intent {
        waitFor("an activity") { shadowOf(this).peekNextStartedActivity() != null }
        // nextStartedActivity removes the intent from the queue, so successive calls return
        // successive launches.
        return shadowOf(this).nextStartedActivity
    }

    @Test
    fun infoOpensDetailsOfAMovieOrSeriesAndTheLiveEventsPageThatPlaysIt() {
        val home = startHome(GUEST)

        home.choose("movies", MOVIE, "Info")
        val movie = home.started()
        assertEquals(DetailsActivity::class.java.name, movie.component!!.className)
        assertEquals("movie", movie.getStringExtra("itemType"))
        home.choose("series", SERIES, "Info")
        assertEquals("series", home.started().getStringExtra("itemType"))

        // Info on a live event starts no activity; it shows LiveEventInactiveFragment in the
        // content area instead.
        home.choose("events", LIVE_EVENT, "Info")
        val page = home.supportFragmentManager.findFragmentById(android.R.id.content) as LiveEventInactiveFragment
        assertEquals("City Marathon", page.requireView().findViewById<TextView>(R.id.live_event_title).text.toString())
        page.requireView().findViewById<TextView>(R.id.live_event_watch).performClick()
        val player = home.started()
        assertEquals(VideoExampleActivity::class.java.name, player.component!!.className)
        // The event's uid becomes videoUid, and "events", the channel passed to choose, becomes
        // channelId.
        assertEquals("live1", player.getStringExtra("videoUid"))
        assertEquals("events", player.getStringExtra("channelId"))
    }

    @Test
    fun seriesPlaysItsFirstEpisodeResumesTheOneBeingWatchedAndOffersTheNextAtItsEnd() {
        val home = startHome(SIGNED_IN)
        val series = Gson().fromJson(SERIES, VideoItem::class.java)
        // Resume is only offered once the signed-in user's progress for series1 has arrived from
        // the stub, so the test waits for it first.
        waitFor("the saved progress") { home.historyProgressRepository.getProgressState(series) != null }

        home.choose("series", SERIES, "Play")
        // Play starts the first episode of the first season, whatever progress exists.
        assertEquals("ep1-1", home.started().getStringExtra("videoUid"))
        home.choose("series", SERIES, "Resume")
        val player = home.started()
        // Resume picks ep1-2, the episode with saved progress, and carries the series uid along
        // with it.
        assertEquals("ep1-2", player.getStringExtra("videoUid"))
        assertEquals("series1", player.getStringExtra("seriesUid"))

        // The episode plays; at its end the player goes on to the next one, in the next season.
        val episode = Robolectric.buildActivity(VideoExampleActivity::class.java, player).setup().get()
        // test() subscribes an observer that records every state emitted, so last() is the current
        // one.
        val states = episode.localPlayback.state.test()
        waitFor("playback") { states.values().last() == PlaybackController.State.Playing }
        // Seeking to 1,499,500 ms lets the episode reach its end without playing it in real time.
        episode.localPlayback.player.seekTo(1_499_500)
        val current = episode.localPlayback.currentVideo.test()
        // ep1-2 ends the first season, so the next one is ep2-1; toNullable gives null while
        // nothing is current, which keeps the wait going.
        waitFor("the next episode") { current.values().last().toNullable()?.id?.id == "ep2-1" }
    }

    @Test
    fun seriesWhoseEpisodesFailToLoadTellsSoOnPlay() {
        val home = startHome(GUEST)
        home.choose("series", NO_EPISODES, "Play")
        // When episodes fail to load, Play shows the error_loading_video toast instead of starting
        // the player.
        waitFor("the message") { ShadowToast.getTextOfLatestToast() == home.getString(R.string.error_loading_video) }
    }

    @Test
    fun nextEpisodeOfAnItemOutsideTheSeasonsIsTheFirst() {
        // Each VideoItem carries only a uid, which is enough for matching within the seasons.
        val (first, second, other) = listOf("ep1-1", "ep1-2", "trailer1").map { Gson().fromJson("{\"uid\": \"$it\"}", VideoItem::class.java) }
        val played = ArrayList<VideoItem>()
        val handler = object : IVideoQueueHandler {
            override fun initRequired(next: VideoItem) { played += next }
            override fun onQueueCompleted() = Unit
        }
        // trailer1 is in no season here, so playNext falls back to the first episode of the only
        // season.
        PlayNextEpisodeState(handler, other, arrayOf(arrayOf(first, second)), other).playNext()
        // Exactly one initRequired call is expected, with ep1-1.
        assertEquals(listOf(first), played)
    }

    private companion object {
        /**
         * Each fixture is JSON parsed with Gson into a User or a VideoItem; the uids are the ones
         * the stub server answers for, and no-such-series is one it has no episodes for.
         */
        const val GUEST = """{"id": "guest-1", "anonymous": true}"""
        const val SIGNED_IN = """{"id": "u1", "displayName": "Anna B.", "anonymous": false}"""
        const val MOVIE = """{"uid": "movie1", "title": "The Long Road", "videoType": "movie"}"""
        const val NO_EPISODES = """{"uid": "no-such-series", "title": "Lost Reels", "videoType": "series"}"""
        const val SERIES = """{"uid": "series1", "title": "Harbour Lights", "videoType": "series"}"""
        const val LIVE_EVENT = """{"uid": "live1", "title": "City Marathon", "videoType": "liveEvent", "channels": ["events"]}"""
    }
}
