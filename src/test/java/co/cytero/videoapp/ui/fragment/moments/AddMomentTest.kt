/*
 * A single test sets config settings with both flags false, signs a user in through the Session,
 * plays a home clip, and adds a moment through AddMomentFragment on the VideosFragment. The
 * playback position in whole seconds is taken just before the add button is pressed and is later
 * expected as the saved moment's time. The result is checked through the repository's getMoments
 * and also by reading the moments URL on the server that StubServerRule runs.
 * NavigationViewModel's state is checked as it moves to ADD_MOMENT and back to VIDEOS.
 */
package co.cytero.videoapp.ui.fragment.moments

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import co.cytero.core.CoreApplication
import co.cytero.core.CoreConfig
import co.cytero.core.api.model.Moment
import co.cytero.core.api.model.User
import co.cytero.testing.StubServerRule
import co.cytero.testing.shelf
import co.cytero.testing.waitFor
import co.cytero.videoapp.MainActivity
import co.cytero.videoapp.R
import co.cytero.videoapp.data.Session
import co.cytero.videoapp.ui.fragment.videos.VideosFragment
import co.cytero.videoapp.ui.viewmodel.navigation.NavigationState
import co.cytero.videoapp.ui.viewmodel.navigation.NavigationViewModel
import co.cytero.videoapp.util.PlaybackState
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.URL

/**
 * Adding a moment on the legacy videos screen: the add-moment button over a clip that plays, two
 * hashtags tapped, saved to the stub server, then among the clip's moments.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h3000dp")
class AddMomentTest {

    @get:Rule
    val backend = StubServerRule()

    @Test
    fun momentWithTwoHashtagsIsAddedAndShows() {
        val c = CoreApplication.config
        // Only Settings changes, and the config is replaced before the activity is built.
        CoreApplication.config = CoreConfig(c.applicationId, c.versionName, c.baseDomain, c.shareAppUrl, c.apiBaseUrl,
            c.pubNubOrigin, CoreConfig.Settings(false, false, c.settings.showTvSplashBackground))
        Session.getInstance().user = Gson().fromJson("""{"id": "u1", "displayName": "Anna B.", "anonymous": false}""", User::class.java)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        val navigation = ViewModelProvider(activity)[NavigationViewModel::class.java]

        // The second clip of the home (the first has moments already) plays on the videos screen.
        activity.shelf("Clips").list.getChildAt(1).performClick()
        // The add button is checked only after playback reports PLAYING; the clip tapped is the
        // second child of the Clips shelf, read back below as clip-2.
        waitFor("the clip to play") { activity.playbackManager.playbackState == PlaybackState.PLAYING }
        val screen = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as VideosFragment
        val button = screen.requireView().findViewById<View>(R.id.btn_add_moment)
        assertEquals(View.VISIBLE, button.visibility)
        // Milliseconds to seconds; with an integer position, 12750 ms gives 12, the time the saved
        // moment must carry.
        val position = activity.playbackManager.currentPosition / 1000
        button.performClick()
        // Idling runs the posted work of the click before the navigation state is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(NavigationState.ADD_MOMENT, navigation.getCurrentState().value)

        // single() fails if there is no AddMomentFragment or more than one.
        val view = screen.childFragmentManager.fragments.filterIsInstance<AddMomentFragment>().single().requireView()
        val chips = view.findViewById<LinearLayout>(R.id.hashtags)
        val save = view.findViewById<ImageButton>(R.id.btn_save_moment)
        // "#", the five tags, the spacer and Close.
        assertEquals(8, chips.childCount)

        // Children 1 and 2 are the first two tags after the "#" chip; each tap appends its tag and
        // a space to the tag field.
        chips.getChildAt(1).performClick()
        chips.getChildAt(2).performClick()
        assertEquals("#wow #funny ", view.findViewById<EditText>(R.id.tag).text.toString())
        assertTrue(save.isEnabled)
        save.performClick()
        // Saving is asynchronous, and the dialog's removal from the child manager marks it as
        // done.
        waitFor("the dialog to close") { screen.childFragmentManager.fragments.none { it is AddMomentFragment } }
        assertEquals(NavigationState.VIDEOS, navigation.getCurrentState().value)

        val moments = mutableListOf<List<Moment>>()
        // The subscription is disposed once a value has arrived, so later emissions do not grow
        // the list during the assertion.
        val subscription = activity.mDataRepository.getMoments("clip-2").subscribe { moments.add(it) }
        waitFor("the video's moments") { moments.isNotEmpty() }
        subscription.dispose()
        // The id is taken from the result because it is not known beforehand; every other field
        // must match exactly, trailing space included.
        assertEquals(listOf(Moment(moments.last().single().id, "u1", position, "#wow #funny ")), moments.last())
        // Reads the server's moments resource directly, independent of the app's repository.
        assertTrue(URL(backend.server.baseUrl() + "videos/clip-2/moments").readText().contains("#wow #funny "))
        controller.pause().stop().destroy()
    }
}
