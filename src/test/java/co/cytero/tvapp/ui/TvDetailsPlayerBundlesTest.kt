/*
 * Drives three TV screens straight from intents against the stub server: DetailsActivity for a
 * movie, VideoExampleActivity for a free and a paid video, and BundlesActivity for a bundle list.
 * Items are built from JSON with the app's network Gson, so they parse as the server's answers do.
 * The player test fills the activity's cache before its lifecycle runs. The details and bundles
 * tests wait for the server's answers through waitFor. Started activities are read from
 * Robolectric's shadow, which records intents without launching them.
 */
package co.cytero.tvapp.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.VideoItem
import co.cytero.core.data.entity.BundleId
import co.cytero.core.data.entity.VideoId
import co.cytero.core.data.network.NetworkFactory
import co.cytero.core.data.playback.PlaybackController
import co.cytero.core.ui.viewmodel.bundles.BundleArgs
import co.cytero.core.ui.viewmodel.bundles.ContentMetadata
import co.cytero.testing.StubServerRule
import co.cytero.testing.waitFor
import co.cytero.tvapp.ui.activity.BundlesActivity
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The TV app against the stub server: details and play, the player, the bundles screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
class TvDetailsPlayerBundlesTest {

    /**
     * JUnit needs a rule to be public; this one gives the server and resets the shared session and
     * DataProvider after each test.
     */
    @get:Rule
    val backend = StubServerRule()
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Uses NetworkFactory's Gson, so field mapping matches how the app parses server items.
     */
    private fun video(json: String) = NetworkFactory.gson().fromJson(json, VideoItem::class.java)

    @Test
    fun detailsShowTheMovieWithItsDetailsAndTrailerAndPlayIt() {
        val movie = video("""{"uid": "movie1", "title": "The Long Road", "videoType": "movie"}""")
        // The extras given here are the channel, the item type and the movie.
        val intent = Intent(context, DetailsActivity::class.java)
            .putExtra("channel", Channel(channelId = "movies", title = "Movies"))
            .putExtra("itemType", "movie")
            .putExtra("item", movie)
        // Only uid, title and type are given; the year, genre and director asserted below must
        // come from the server.
        val details = Robolectric.buildActivity(DetailsActivity::class.java, intent).setup().get()

        // The trailer button and the details arrive separately from the server, hence two waits.
        waitFor("the trailer button") { details.findViewById<View>(R.id.btnTrailer)?.visibility == View.VISIBLE }
        waitFor("the movie's details") { details.findViewById<TextView>(R.id.genre)?.text?.toString() == "Drama" }
        assertEquals("The Long Road", details.findViewById<TextView>(R.id.name).text.toString())
        assertEquals("2019", details.findViewById<TextView>(R.id.year).text.toString())
        assertEquals("J. Doe", details.findViewById<TextView>(R.id.directedBy).text.toString())
        val play = details.findViewById<Button>(R.id.btnPlay)
        assertEquals(details.getString(R.string.play_movie), play.text.toString())

        // The player intent is recorded during the click, so it is read without waiting.
        play.performClick()
        val player = shadowOf(details).nextStartedActivity
        assertEquals(VideoExampleActivity::class.java.name, player.component!!.className)
        assertEquals("movie1", player.getStringExtra("videoUid"))
        // The channel id from the intent's channel is passed on to the player.
        assertEquals("movies", player.getStringExtra("channelId"))
    }

    private fun startPlayer(uid: String, channelId: String): VideoExampleActivity {
        val intent = Intent(context, VideoExampleActivity::class.java)
            .putExtra("isVideo", true).putExtra("videoUid", uid).putExtra("channelId", channelId)
        // The activity object exists before setup, so inject can fill its fields and the cache can
        // be filled before onCreate runs.
        val controller = Robolectric.buildActivity(VideoExampleActivity::class.java, intent)
        // The home screen caches the item and its channel before it starts the player.
        controller.get().also { CyteroApplication.getInstance().appComponent.inject(it) }.cacheRepository.let {
            // A minimal item whose only channel is channelId, next to a channel with that id.
            it.putItem(video("""{"uid": "$uid", "title": "$uid", "videoType": "video", "channels": ["$channelId"]}"""))
            it.putItem(Channel(channelId = channelId, title = channelId))
        }
        // setup now runs the lifecycle, with the cache already filled.
        return controller.setup().get()
    }

    @Test
    fun playerPlaysTheCachedVideoAndAPaidOneLeadsToItsBundles() {
        val free = startPlayer("clip-1", "clips")
        // Subscribes after setup and waits until the last state is Playing.
        val states = free.localPlayback.state.test()
        waitFor("playback") { states.values().lastOrNull() == PlaybackController.State.Playing }
        free.finish()

        // paid-bundle is refused by the server, so the player must hand over to the bundles
        // screen.
        val paid = startPlayer("paid-bundle", "paid")
        waitFor("the bundles screen") { shadowOf(paid).peekNextStartedActivity() != null }
        val bundles = shadowOf(paid).nextStartedActivity
        assertEquals(BundlesActivity::class.java.name, bundles.component!!.className)
        // The args carry the bundle ids from the refusal; here only b-premium.
        assertEquals(listOf(BundleId("b-premium")), bundles.getParcelableExtra<BundleArgs>("args")!!.bundleIds)
        // The player also shows why it stopped.
        assertEquals(paid.getString(R.string.bundle_required), paid.findViewById<TextView>(R.id.player_error).text.toString())
    }

    @Test
    fun bundlesScreenListsTheVideosBundlesAndUnpaidDoesNotUnlock() {
        // Only b-premium is listed, so exactly one bundle button is expected below.
        val args = BundleArgs(listOf(BundleId("b-premium")), null, emptyList(), VideoId("paid-bundle"), ContentMetadata("Premium concert"))
        val intent = Intent(context, BundlesActivity::class.java).putExtra("args", args)
        val screen = Robolectric.buildActivity(BundlesActivity::class.java, intent).setup().get()
        val list = screen.findViewById<LinearLayout>(R.id.bundles_list)

        // The bundles arrive from the server, so it waits until at least one button is shown.
        waitFor("the bundles") { list.childCount > 0 }
        assertEquals("Premium concert", screen.findViewById<TextView>(R.id.bundles_title).text.toString())
        assertEquals(1, list.childCount)
        // The one child must be a Button whose label starts with the bundle's name.
        val premium = list.getChildAt(0) as Button
        assertEquals(true, premium.text.startsWith("Premium"))

        // Without a purchase the click leaves the screen open and its result canceled.
        premium.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(screen.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).resultCode)
    }
}
