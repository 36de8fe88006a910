/*
 * Drives MainActivity under Robolectric with a Session user parsed from JSON, opens
 * MovieInfoFragment for a movie or a series item and checks its views against what
 * StubServerRule's server returns. Each test sets the user and builds the activity in start, which
 * also subscribes the shared selected list to SelectionViewModel's published selections. It then
 * shows the fragment through showOnly. Clicks are followed by idling the main looper so that
 * posted work runs before the assertions. played reads the PlaybackActivity intent that a
 * selection starts, so each check pairs the selection's type with the item id actually handed to
 * playback.
 */
package co.cytero.videoapp.ui.activity.movie

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.User
import co.cytero.core.api.model.VideoItem
import co.cytero.testing.StubServerRule
import co.cytero.testing.waitFor
import co.cytero.videoapp.MainActivity
import co.cytero.videoapp.R
import co.cytero.videoapp.data.Session
import co.cytero.videoapp.ui.activity.PlaybackActivity
import co.cytero.videoapp.ui.viewmodel.movieinfo.SelectedItem
import co.cytero.videoapp.ui.viewmodel.movieinfo.SelectionViewModel
import co.cytero.videoapp.ui.viewmodel.playback.PlaybackArgs
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/** The phone's details and a series' episodes, against the stub backend. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h3000dp")
class MovieInfoFragmentTest {

    /**
     * A fresh rule for each test; the activity's network calls go to the server it runs, which
     * supplies the items, seasons, episodes and saved progress asserted below.
     */
    @get:Rule
    val backend = StubServerRule()
    /**
     * Assigned only in start, so tearDown relies on every test having called start before it ends.
     */
    private lateinit var controller: ActivityController<MainActivity>
    private val activity get() = controller.get()
    /**
     * Collects every selection published after start subscribes; tests read only the last entry,
     * so earlier selections from the same test stay in the list.
     */
    private val selected = ArrayList<SelectedItem>()

    @After
    fun tearDown() {
        controller.pause().stop().destroy()
    }

    private fun start(user: String) {
        // Set before setup so the activity is created with this user already in the Session.
        Session.getInstance().user = Gson().fromJson(user, User::class.java)
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // ViewModelProvider(activity) returns the activity-scoped instance, so this subscription
        // sees selections published through that scope for the rest of the test.
        ViewModelProvider(activity).get(SelectionViewModel::class.java).onPublishItemSelected().subscribe { selected += it }
    }

    private fun show(user: String, item: String, channel: String) {
        start(user)
        showOnly(item, channel)
    }

    /**
     * Kept apart from show so a test can wait on state after start, as the saved-progress test
     * does, before the fragment appears.
     */
    private fun showOnly(item: String, channel: String) {
        MovieInfoFragment.show(activity, Gson().fromJson(channel, Channel::class.java), Gson().fromJson(item, VideoItem::class.java))
    }

    /**
     * The !! makes a test fail at once with an NPE when no fragment was shown.
     */
    private fun details() = MovieInfoFragment.findFragment(activity)!!.requireView()

    /**
     * The episodes list is a child fragment inside episodes_container, so it is looked up again
     * through the info fragment's child manager on every call instead of being cached.
     */
    private fun episodes() = MovieInfoFragment.findFragment(activity)!!.childFragmentManager
        .findFragmentById(R.id.episodes_container)!!.requireView()

    /**
     * Reads only the rows the RecyclerView has laid out as children, taking each row's title text.
     */
    private fun rows(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.title).text.toString() }

    /** The item the playback screen was started with: the one at its list's position. */
    private fun played(): String {
        // nextStartedActivity consumes the recorded start, so successive calls see successive
        // launches; the trailer-then-movie test depends on this.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(PlaybackActivity::class.java.name, started.component!!.className)
        val args = started.getParcelableExtra<PlaybackArgs.Videos>(MainActivity.EXTRA_PLAYBACK_ARGS)!!
        // The id is taken at the args' position rather than from the first video, so a start in
        // the middle of a list is checked too.
        return args.videos[args.position].video.id.id
    }

    private fun click(view: View) {
        view.performClick()
        // performClick can post work to the main looper; idling runs that work before the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun movieDetailsShowAndPlayTheTrailerAndTheMovie() {
        show(GUEST, MOVIE, MOVIES)

        // waitFor polls until the condition holds, since the details arrive from the server
        // asynchronously.
        waitFor("the details") { details().findViewById<TextView>(R.id.name).text == "The Long Road" }
        waitFor("the trailer") { details().findViewById<View>(R.id.btnTrailer).visibility == View.VISIBLE }
        assertEquals("Play movie", details().findViewById<Button>(R.id.btnPlay).text)

        click(details().findViewById(R.id.btnTrailer))
        // Only the first selection needs a wait; the play click below is asserted right after
        // click's idle.
        waitFor("the trailer's selection") { selected.isNotEmpty() }
        assertEquals(SelectedItem.Type.Extra, selected.last().type)
        assertEquals("trailer1", played())

        click(details().findViewById(R.id.btnPlay))
        assertEquals(SelectedItem.Type.Movie, selected.last().type)
        assertEquals("movie1", played())
    }

    @Test
    fun seriesShowsItsSeasonsAndPlaysTheChosenEpisode() {
        show(GUEST, SERIES, SERIES_CHANNEL)

        // Two rows is the first season's episode count on this server.
        waitFor("the episodes") { episodes().findViewById<RecyclerView>(R.id.list).childCount == 2 }
        // The season tabs are a RadioGroup held as the first child of the seasons container, and
        // each tab is read as a TextView.
        val tabs = episodes().findViewById<ViewGroup>(R.id.seasons).getChildAt(0) as RadioGroup
        assertEquals(listOf("Season 1", "Season 2"), (0 until tabs.childCount).map { (tabs.getChildAt(it) as TextView).text.toString() })
        // No saved progress: the button plays the series.
        assertEquals("Play series", details().findViewById<Button>(R.id.btnPlay).text)

        // Tapping the second tab replaces the rows; waiting for exactly one row titled Return
        // confirms the list was switched rather than appended to.
        click(tabs.getChildAt(1))
        val list = episodes().findViewById<RecyclerView>(R.id.list)
        waitFor("the second season") { rows(list) == listOf("Return") }
        // The only row of season two, whose id is expected to be ep2-1.
        click(list.getChildAt(0))
        assertEquals(SelectedItem.Type.Episode, selected.last().type)
        assertEquals("ep2-1", played())
    }

    @Test
    fun savedProgressTurnsPlayIntoResumeFromTheEpisodeBeingWatched() {
        start(SIGNED_IN)
        val series = Gson().fromJson(SERIES, VideoItem::class.java)
        // The signed-in user's progress loads after start, and the fragment is shown only once
        // getProgressState returns non-null, so the progress is already in the repository when the
        // details bind.
        waitFor("the saved progress") { activity.historyProgressRepository.getProgressState(series) != null }
        showOnly(SERIES, SERIES_CHANNEL)

        waitFor("the episodes") { episodes().findViewById<RecyclerView>(R.id.list).childCount == 2 }
        // Both the episodes and the Resume label are awaited; playing then starts the episode in
        // progress, ep1-2, with selected index 1.
        waitFor("resume") { details().findViewById<Button>(R.id.btnPlay).text == "Resume" }
        click(details().findViewById(R.id.btnPlay))
        assertEquals(SelectedItem.Type.Episode, selected.last().type)
        assertEquals("ep1-2", played())
        assertEquals(1, selected.last().index)
    }

    private companion object {
        /**
         * Parsed with Gson into User, Channel and VideoItem; only the fields written here are set,
         * and the others are left as Gson leaves absent fields.
         */
        const val GUEST = """{"id": "guest-1", "anonymous": true}"""
        const val SIGNED_IN = """{"id": "u1", "displayName": "Anna B.", "anonymous": false}"""
        const val MOVIES = """{"channelId": "movies", "title": "Movies"}"""
        const val SERIES_CHANNEL = """{"channelId": "series", "title": "Series"}"""
        const val MOVIE = """{"uid": "movie1", "title": "The Long Road", "videoType": "movie"}"""
        const val SERIES = """{"uid": "series1", "title": "Harbour Lights", "videoType": "series"}"""
    }
}
