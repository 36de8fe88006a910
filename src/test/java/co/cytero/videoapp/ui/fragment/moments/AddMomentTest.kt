package co.cytero.videoapp.ui.fragment.moments

import android.os.Looper
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import co.cytero.core.api.model.Moment
import co.cytero.core.api.model.User
import co.cytero.testing.StubServerRule
import co.cytero.testing.waitFor
import co.cytero.videoapp.MainActivity
import co.cytero.videoapp.R
import co.cytero.videoapp.data.Session
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.URL

/** Adding a moment: two hashtags tapped, saved to the stub server, then among the video's moments. */
@RunWith(RobolectricTestRunner::class)
class AddMomentTest {

    @get:Rule
    val backend = StubServerRule()

    @Test
    fun momentWithTwoHashtagsIsAddedAndShows() {
        Session.getInstance().user = Gson().fromJson("""{"id": "u1", "displayName": "Anna B.", "anonymous": false}""", User::class.java)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()

        val fragment = AddMomentFragment.newInstance("movie1", "Movie 1", 42, null)
        fragment.show(activity.supportFragmentManager, "add_moment")
        shadowOf(Looper.getMainLooper()).idle()
        val view = fragment.requireView()
        val chips = view.findViewById<LinearLayout>(R.id.hashtags)
        val save = view.findViewById<ImageButton>(R.id.btn_save_moment)
        // "#", the five tags, the spacer and Close.
        assertEquals(8, chips.childCount)

        chips.getChildAt(1).performClick()
        chips.getChildAt(2).performClick()
        assertEquals("#wow #funny ", view.findViewById<EditText>(R.id.tag).text.toString())
        assertTrue(save.isEnabled)
        save.performClick()
        waitFor("the dialog to close") { activity.supportFragmentManager.findFragmentByTag("add_moment") == null }

        val moments = mutableListOf<List<Moment>>()
        val subscription = activity.mDataRepository.getMoments("movie1").subscribe { moments.add(it) }
        waitFor("the video's moments") { moments.isNotEmpty() }
        subscription.dispose()
        assertEquals(listOf(Moment(moments.last().single().id, "u1", 42, "#wow #funny ")), moments.last())
        assertTrue(URL(backend.server.baseUrl() + "videos/movie1/moments").readText().contains("#wow #funny "))
        controller.pause().stop().destroy()
    }
}
