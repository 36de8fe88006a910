/*
 * Tests the legacy player on its videos screen, started from the home's menu. setUp replaces
 * CoreApplication.config with a copy that points at the stub server and clears the first two
 * settings flags, then sets a guest user and starts MainActivity. playFirstMovie opens the first
 * Movies card's menu, clicks Play and waits for PLAYING with known qualities; every test starts
 * from it. waitFor advances the main looper 50 ms per round, so player time and posted work move
 * on. tearDown takes the activity through pause, stop and destroy after each test.
 */
package co.cytero.videoapp

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.recyclerview.widget.RecyclerView
import co.cytero.core.CoreApplication
import co.cytero.core.CoreConfig
import co.cytero.core.api.model.User
import co.cytero.testing.StubServerRule
import co.cytero.testing.shelf
import co.cytero.videoapp.data.DataProvider
import co.cytero.videoapp.data.Session
import co.cytero.videoapp.playback.PlaybackManager
import co.cytero.videoapp.playback.local.CyteroLocalPlayer
import co.cytero.videoapp.ui.activity.movie.MovieInfoFragment
import co.cytero.videoapp.ui.dialog.ContextMenuDialog
import co.cytero.videoapp.ui.dialog.PlayerSettingsDialog
import co.cytero.videoapp.ui.fragment.BaseActionBarFragment
import co.cytero.videoapp.ui.fragment.videos.VideosFragment
import co.cytero.videoapp.util.PlaybackState
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import java.time.Duration

/** The legacy player on its videos screen: played from the home's menu when playback v2 is off, then the channel's next video; its settings dialog changes captions and quality, its bar shares, opens the details and watch later. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h3000dp")
class LegacyPlayerTest {

    @get:Rule
    val backend = StubServerRule()
    private lateinit var controller: ActivityController<MainActivity>
    private val activity get() = controller.get()

    @Before
    fun setUp() {
        val c = CoreApplication.config
        // Every field is copied except the one given the stub server's base URL and the Settings,
        // whose first two flags become false.
        CoreApplication.config = CoreConfig(c.applicationId, c.versionName, c.baseDomain, c.shareAppUrl, backend.server.baseUrl(),
            c.pubNubOrigin, CoreConfig.Settings(false, false, c.settings.showTvSplashBackground))
        Session.getInstance().user = Gson().fromJson("""{"id": "guest-1", "anonymous": true}""", User::class.java)
        // setup() runs create, start and resume, so the home is showing before a test begins.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    @After
    fun tearDown() {
        controller.pause().stop().destroy()
    }

    /**
     * Returns the first non-null value. 400 rounds of 50 ms move the looper clock 20 s in all,
     * plus about 8 s of real sleeping, before it gives up with the description.
     */
    private fun <T> waitFor(what: String, value: () -> T?): T {
        repeat(400) {
            // The player's clock moves only with the main looper's.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            value()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("Timed out waiting for $what")
    }

    /**
     * A null list gives no rows; childCount counts only the children the RecyclerView currently
     * holds.
     */
    private fun rows(list: RecyclerView?) = list?.let { l -> (0 until l.childCount).map { l.getChildAt(it) } } ?: emptyList()

    /**
     * Each settings block holds its own RadioGroup with the id group, so the block is found first.
     */
    private fun group(dialog: PlayerSettingsDialog, block: Int) =
        dialog.requireView().findViewById<View>(block).findViewById<RadioGroup>(R.id.group)

    /**
     * The cast throws if a group holds any child other than a RadioButton.
     */
    private fun RadioGroup.buttons() = (0 until childCount).map { getChildAt(it) as RadioButton }

    private fun tap(button: RadioButton) {
        // The button is marked pressed before the click, as a touch would leave it.
        button.isPressed = true
        button.performClick()
        // Idling runs whatever the click posted before the test checks the player.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Plays the first movie of the home's Movies shelf from its menu. */
    private fun playFirstMovie(): PlaybackManager {
        activity.shelf("Movies").list.getChildAt(0).findViewById<View>(R.id.more_action).performClick()
        val play = waitFor("the menu") {
            val menu = activity.supportFragmentManager.findFragmentByTag(ContextMenuDialog.TAG) as? ContextMenuDialog
            // Stays null until the dialog's list shows a row titled "Play".
            rows(menu?.view?.findViewById(R.id.list)).map { it as Button }.firstOrNull { it.text == "Play" }
        }
        play.performClick()

        val manager = activity.playbackManager
        // takeIf returns null until the manager is playing and has qualities, so the wait goes on
        // until both hold.
        waitFor("the movie to play") { manager.takeIf { it.playbackState == PlaybackState.PLAYING && it.qualities.isNotEmpty() } }
        return manager
    }

    @Test
    fun menuPlayPlaysInTheLegacyPlayerAndItsSettingsChangeCaptionsAndQuality() {
        val manager = playFirstMovie()

        activity.findViewById<View>(R.id.btn_player_settings).performClick()
        val dialog = waitFor("the settings") {
            activity.supportFragmentManager.fragments.firstNotNullOfOrNull {
                // The dialog sits in some fragment's child manager, so every top-level fragment is
                // searched, and it counts only once its view exists.
                it.childFragmentManager.findFragmentByTag(BaseActionBarFragment.PLAYER_SETTING_FRAGMENT) as? PlayerSettingsDialog
            }?.takeIf { it.view != null }
        }

        // Quality: Auto and one per height; choosing one pins the player to it.
        val quality = group(dialog, R.id.quality_block).buttons()
        // Labels are "Auto" followed by one R.string.n_p label per height, in the order of
        // manager.qualities.
        assertEquals(listOf("Auto") + manager.qualities.map { activity.getString(R.string.n_p, it.height) }, quality.map { it.text.toString() })
        // The lowest quality is checked at first.
        assertEquals(listOf(quality.last()), quality.filter { it.isChecked })
        tap(quality[1])
        // Index 0 is Auto, so button 1 maps to qualities[0], whose height becomes the selected
        // quality.
        assertEquals(manager.qualities[0].height, manager.getSelectedQuality())

        // Captions: Off and the English track of the HLS master playlist.
        val captions = waitFor("the captions") { group(dialog, R.id.cc_block).buttons().takeIf { it.size == 2 } }
        // The private trackSelector field is read by reflection, so renaming it breaks this test.
        val selector = CyteroLocalPlayer::class.java.getDeclaredField("trackSelector")
            .apply { isAccessible = true }.get(manager.localPlayer) as DefaultTrackSelector
        tap(captions[1])
        // Choosing English sets the preferred text language to en and clears the disabled flags;
        // choosing Off sets them again.
        assertEquals(listOf("en"), selector.parameters.preferredTextLanguages)
        assertEquals(0, selector.parameters.disabledTextTrackSelectionFlags)
        tap(group(dialog, R.id.cc_block).buttons()[0])
        assertNotEquals(0, selector.parameters.disabledTextTrackSelectionFlags)

        // Closed with Back, the dialog no longer follows the captions.
        dialog.requireDialog().onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        // An empty CompositeDisposable shows that closing the dialog dropped its subscriptions.
        assertEquals(0, dialog.compositeDisposable.size())
    }

    @Test
    fun finishedVideoIsFollowedByTheChannelsNextOne() {
        val player = playFirstMovie().localPlayer
        // Seeking to two seconds before the end lets the movie finish quickly.
        player.seekTo(player.duration - 2000)
        // After movie1 ends, the channel's next video, movie2, becomes the current video in
        // DataProvider.
        waitFor("the next movie") { DataProvider.getInstance().currentVideo?.takeIf { it.uid == "movie2" } }
    }

    @Test
    fun videosScreenShowsThePlayerAndItsBarSharesOpensTheDetailsAndAsksAGuestToSignInForWatchLater() {
        playFirstMovie()
        val screen = (activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as VideosFragment).requireView()
        assertNotNull(screen.findViewById<PlayerView>(R.id.player_view).player)

        screen.findViewById<View>(R.id.share_video).performClick()
        // Sharing starts a chooser whose EXTRA_INTENT holds the text that is sent.
        val chooser = waitFor("the share") { shadowOf(activity).nextStartedActivity }
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // The shared text is also the failure message, so a mismatch shows what was sent.
        assertTrue(shared, shared.endsWith("/movies/video/movie1"))

        screen.findViewById<View>(R.id.watch_later).performClick()
        // A guest tapping watch later is sent to sign in, started for a result with REQUEST_AUTH.
        assertEquals(MainActivity.REQUEST_AUTH, shadowOf(activity).nextStartedActivityForResult.requestCode)

        screen.findViewById<View>(R.id.btn_info).performClick()
        // The details count as open once MovieInfoFragment has a view.
        waitFor("the details") { MovieInfoFragment.findFragment(activity)?.view }
    }
}
