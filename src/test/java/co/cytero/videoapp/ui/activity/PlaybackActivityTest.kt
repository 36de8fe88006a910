/*
 * Opens PlaybackActivity on one video chosen by uid, with the session user set first, and drives
 * its controls, settings sheet, casting and error and paywall screens. The state is watched
 * through controllers from the app component (local and remote playback, captions, playback queue)
 * using RxJava test observers, and waitUntil polls until a condition holds. close ends the current
 * activity and clears controller, so one test can open several videos in turn. tearDown also ends
 * any cast session so the next test starts unconnected.
 */
package co.cytero.videoapp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import co.cytero.common.utils.Prefs
import co.cytero.core.api.model.User
import co.cytero.core.data.playback.PlaybackController.State
import co.cytero.core.data.playback.PlaybackTestKit.Companion.video
import co.cytero.core.data.playback.PlaybackTestKit.Companion.waitUntil
import co.cytero.core.data.playback.closedcaptions.CaptionsSettingStorage.CaptionsType
import co.cytero.core.data.playback.player.RemoteVideoPlayer
import co.cytero.core.api.model.Consumer
import co.cytero.core.api.model.Funnel
import co.cytero.core.ui.viewmodel.bundles.BundleArgs
import co.cytero.core.data.playback.PlaybackQueueController
import co.cytero.testing.StubServerRule
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.EmailAuthActivity
import co.cytero.videoapp.SubscriptionsActivity
import co.cytero.videoapp.data.DataProvider
import co.cytero.videoapp.MainActivity
import co.cytero.videoapp.R
import co.cytero.videoapp.data.Session
import co.cytero.videoapp.ui.fragment.MiniRemotePlaybackFragment
import co.cytero.videoapp.ui.viewmodel.playback.PlaybackArgs
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.gms.cast.framework.CastContext
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The phone's playback screen, its controls, settings sheet and casting, against the stub backend. */
@RunWith(RobolectricTestRunner::class)
class PlaybackActivityTest {

    @get:Rule
    val backend = StubServerRule()
    /**
     * Nullable so close can drop the finished activity; reading activity while it is null throws
     * through !!.
     */
    private var controller: ActivityController<PlaybackActivity>? = null
    private val activity get() = controller!!.get()
    /**
     * A getter, so each use reads the application's current component.
     */
    private val app get() = CyteroApplication.getInstance().appComponent
    private val local get() = app.provideLocalPlaybackController()

    @Before
    fun setUp() {
        // The cast button's media router needs the platform's router, which Robolectric makes on request.
        CyteroApplication.getInstance().getSystemService(Context.MEDIA_ROUTER_SERVICE)
    }

    @After
    fun tearDown() {
        // Passing true to endCurrentSession also stops casting on the receiver, so no cast session
        // outlives the test.
        CastContext.getSharedInstance(CyteroApplication.getInstance()).sessionManager.endCurrentSession(true)
        close()
    }

    private fun close() {
        // Does nothing when no activity is open, so tearDown works after a test that already
        // called close.
        controller?.pause()?.stop()?.destroy()
        controller = null
    }

    private fun open(uid: String, user: String = GUEST): PlaybackActivity {
        Session.getInstance().user = Gson().fromJson(user, User::class.java)
        val intent = Intent(CyteroApplication.getInstance(), PlaybackActivity::class.java)
            .putExtra(MainActivity.EXTRA_PLAYBACK_ARGS, PlaybackArgs.Videos(listOf(video(uid)), 0))
        // setup() runs the full start of the lifecycle, so loading the single queued video begins
        // at once.
        controller = Robolectric.buildActivity(PlaybackActivity::class.java, intent).setup()
        return activity
    }

    private fun openPlaying(uid: String, user: String = GUEST) {
        open(uid, user)
        // The observer is made right after opening, and lastOrNull copes with no state emitted
        // yet.
        val state = local.state.test()
        waitUntil { state.values().lastOrNull() == State.Playing }
    }

    private fun click(id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }

    /**
     * Unlike a plain idle, this moves the main-looper clock forward 200 ms, so delayed UI work due
     * in that window runs too.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))

    /**
     * Reads from the most recently shown dialog, so it follows whichever sheet opened last.
     */
    private fun dialogView(id: Int): View = ShadowDialog.getLatestDialog().findViewById(id)

    /** Picks [text] in the quality or captions sheet now shown. */
    private fun choose(text: String) {
        val options = dialogView(R.id.options) as RadioGroup
        // The sheet fills its options after it opens, so the test waits until the wanted label
        // exists before clicking it.
        waitUntil { (0 until options.childCount).any { (options.getChildAt(it) as RadioButton).text == text } }
        (0 until options.childCount).map { options.getChildAt(it) as RadioButton }.first { it.text == text }.performClick()
        idle()
    }

    @Test
    fun videoOpensItsPlaybackScreenAndPlays() {
        openPlaying("clip-1")

        // Playing requires the player view to have a player attached.
        assertTrue(activity.findViewById<PlayerView>(R.id.player_view).player != null)
        val title = activity.findViewById<android.view.ViewGroup>(R.id.widget_title_container).getChildAt(0) as TextView
        // The title and the description are the first child of their containers.
        assertEquals("Video clip-1", title.text.toString())
        val description = activity.findViewById<android.view.ViewGroup>(R.id.widgets_container).getChildAt(0) as TextView
        assertEquals("About clip-1", description.text.toString())
    }

    @Test
    fun controlsPauseAndSkipFifteenSeconds() {
        openPlaying("clip-1")
        // A new observer on the same state stream, started after playback has begun.
        val state = local.state.test()
        val exo = local.player.player

        click(R.id.playback_control_pause)
        waitUntil { state.values().last() == State.Pausing }
        // After pausing, the play button takes the pause button's place.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.playback_control_play).visibility)

        // The buttons step from the last position the player reported.
        val progress = local.player.progress.test()
        // The position the player reports can lag behind its real one, so the test waits until
        // they match before using it as the base for the skips.
        waitUntil { progress.values().lastOrNull()?.position == exo.currentPosition }
        val start = exo.currentPosition
        click(R.id.playback_control_ffwd)
        // For example, from a position of 3000 ms the forward button must reach at least 18000 ms.
        waitUntil { exo.currentPosition >= start + 15_000 }
        click(R.id.playback_control_rew)
        waitUntil { exo.currentPosition < start + 15_000 }
        // Rewinding from a point near the start must not go below 0.
        assertTrue(exo.currentPosition >= 0)
    }

    @Test
    fun settingsSheetChangesQualityAndCaptionsAndTogglesWatchLater() {
        openPlaying("clip-1", SIGNED_IN)
        val captions = app.provideCaptionLanguageService()
        val choices = captions.settings.test()
        val selected = captions.selected.test()
        // The captions row is offered once the stream's subtitles are known.
        waitUntil { choices.values().lastOrNull()?.size == 3 }

        click(R.id.more_action)
        // The captions row appears only after the subtitles are known, so it is awaited before the
        // click.
        waitUntil { dialogView(R.id.closed_captions).visibility == View.VISIBLE }
        dialogView(R.id.closed_captions).performClick()
        choose("Off")
        // Choosing "Off" selects CaptionsType.TurnOff.
        assertEquals(CaptionsType.TurnOff, selected.values().last())

        click(R.id.more_action)
        assertEquals(View.VISIBLE, dialogView(R.id.video_quality).visibility)
        // clip-1 is not yet in the signed-in user's watch later list, so the row offers to add it.
        waitUntil { (dialogView(R.id.watch_later_title) as TextView).text.toString() == "Add to Watch later" }
        dialogView(R.id.video_quality).performClick()
        choose("720p")
        // The quality sheet stores 720 under the same preference key the settings page uses.
        assertEquals(720, Prefs.getInt(Prefs.Keys.DefaultVideoQuality, 0))

        click(R.id.more_action)
        waitUntil { dialogView(R.id.watch_later).visibility == View.VISIBLE }
        dialogView(R.id.watch_later).performClick()
        // The click saves the video to watch later, which the source reports for "clip-1".
        waitUntil { app.provideWatchLaterSource().isSaved("clip-1") }
    }

    @Test
    fun castingShowsRemoteControlsAndTheMiniPlayer() {
        openPlaying("clip-1")

        // Pressing the route button starts a cast session in the test environment.
        click(R.id.media_route_button)
        val remote = app.provideRemotePlaybackController().remoteVideoPlayer.test()
        // The remote player stream emits an optional; the test waits until it holds a player.
        waitUntil { remote.values().lastOrNull()?.toNullable() != null }
        val status = remote.values().last().toNullable()!!.status.test()
        waitUntil { status.values().lastOrNull() == RemoteVideoPlayer.Status.Playing }
        // While casting, the local controller is disabled.
        assertEquals(false, local.isEnabled().blockingFirst())

        // The remote controls pause the cast device's player.
        waitUntil { activity.findViewById<View>(R.id.playback_control_pause).visibility == View.VISIBLE }
        // With a cast session, the same pause button controls the remote player.
        click(R.id.playback_control_pause)
        waitUntil { status.values().last() == RemoteVideoPlayer.Status.Paused }

        val mini = MiniRemotePlaybackFragment()
        // The mini player is added by hand to the playback root and shows once connected.
        activity.supportFragmentManager.beginTransaction().add(R.id.playback_root, mini).commitNow()
        waitUntil { mini.requireView().visibility == View.VISIBLE }
        // The remote player is paused, so the mini player offers play.
        assertEquals(View.VISIBLE, mini.requireView().findViewById<View>(R.id.playback_control_play).visibility)
    }

    /**
     * Returns null while the view has no message view, so it also serves to wait for the error
     * screen.
     */
    private fun errorMessage(): String? =
        activity.findViewById<TextView?>(R.id.message)?.text?.toString()

    @Test
    fun errorScreenShowsTheMessageOfGeoblockedUnplayableAndRentedVideosAndRetries() {
        open("geo1")
        waitUntil { errorMessage() != null }
        // The geoblocked video's error has no reload button.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.reload).visibility)
        // Each case opens a fresh activity, so the previous one is closed first.
        close()

        open("rental1", SIGNED_IN)
        waitUntil { errorMessage() != null }
        // The rental shown to a signed-in user also has no reload button.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.reload).visibility)
        close()

        open("broken1")
        waitUntil { errorMessage() != null }
        // Only the unplayable video offers reload.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.reload).visibility)
        val states = app.providePlaybackQueueController().state.test()
        click(R.id.reload)
        waitUntil { states.values().any { it == PlaybackQueueController.State.Loading } }
        // Reload sends the queue through Loading and back to Error, since the video still fails.
        waitUntil { states.values().last() is PlaybackQueueController.State.Error }
    }

    @Test
    fun paidVideosRouteToTheBundlesFunnelOrSignIn() {
        open("paid-bundle")
        waitUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val bundles = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(SubscriptionsActivity::class.java.name, bundles.component!!.className)
        // Without a funnel, the paid video opens the subscriptions screen with bundle arguments
        // listing "b-premium", and no error is shown.
        assertEquals(listOf("b-premium"), bundles.getParcelableExtra<BundleArgs>("bundle_args")!!.bundles.map { it.id })
        assertEquals(null, errorMessage())
        close()

        // A consumer with a funnel sends the same video to the subscriptions screen without bundle
        // arguments.
        DataProvider.getInstance().consumer = Consumer(funnel = Funnel())
        open("paid-bundle")
        waitUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val funnel = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(SubscriptionsActivity::class.java.name, funnel.component!!.className)
        assertEquals(null, funnel.getParcelableExtra<BundleArgs>("bundle_args"))
        // Resets the consumer so the next open runs without a funnel.
        DataProvider.getInstance().consumer = Consumer()
        close()

        open("rental1")
        waitUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        // A guest opening a rental is sent to email sign-in.
        assertEquals(EmailAuthActivity::class.java.name, shadowOf(activity).nextStartedActivityForResult.intent.component!!.className)
    }

    /**
     * The two users differ by the anonymous flag, and the signed-in one has the id "u1".
     */
    private companion object {
        const val GUEST = """{"id": "guest-1", "anonymous": true}"""
        const val SIGNED_IN = """{"id": "u1", "displayName": "Anna B.", "anonymous": false}"""
    }
}
