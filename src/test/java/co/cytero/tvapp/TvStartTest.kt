/*
 * Starts the TV app's screens in Robolectric against the stub server from StubServerRule. RxJava's
 * computation scheduler is replaced by a TestScheduler, so work timed on it only runs when a test
 * moves that scheduler's clock. Most tests go through startHome, which runs the splash screen
 * until it asks for MainActivity and then builds that activity from the same intent. From there
 * the tests select headers and rows of the browse fragment. They poll with waitFor, which turns
 * the main looper, until the expected fragment, rows or views show. The scheduler hook is set
 * before each test and RxJavaPlugins is reset after it.
 */
package co.cytero.tvapp

import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.leanback.app.GuidedStepSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ImageCardView
import androidx.leanback.widget.ItemBridgeAdapter
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.Row
import androidx.recyclerview.widget.RecyclerView
import co.cytero.core.api.model.VideoItem
import co.cytero.testing.StubServerRule
import co.cytero.testing.waitFor
import co.cytero.tvapp.ui.MainActivity
import co.cytero.tvapp.ui.MainFragment
import co.cytero.tvapp.ui.SplashActivity
import co.cytero.tvapp.ui.VideoExampleActivity
import co.cytero.tvapp.ui.activity.SearchActivity
import co.cytero.tvapp.ui.contextmenu.ContextMenuGuidedFragment
import co.cytero.tvapp.ui.fragments.ChannelRowsFragment
import co.cytero.tvapp.ui.settings.SettingsFragment
import co.cytero.videoapp.R
import co.cytero.videoapp.data.Session
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import java.util.concurrent.TimeUnit

/** The TV app's start against the stub server: splash, home, category rows, search, settings, tutorial. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
class TvStartTest {

    @get:Rule
    val backend = StubServerRule()
    /**
     * A fresh TestScheduler for each test; nothing scheduled on it runs until triggerActions or
     * advanceTimeBy.
     */
    private val computation = TestScheduler()

    @Before
    fun pointAtServer() {
        // Every lookup of the computation scheduler now returns this TestScheduler, including
        // timers the screens start.
        RxJavaPlugins.setComputationSchedulerHandler { computation }
    }

    @After
    fun stop() {
        // Restores the default schedulers, so later tests in the same process run on real ones.
        RxJavaPlugins.reset()
    }

    private fun startHome(): MainActivity {
        // setup runs the splash through create, start and resume; the categories then load in the
        // background.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The home is only requested once the categories are in, so this waits for the request
        // instead of asserting at once.
        waitFor("the home screen") { shadowOf(splash).peekNextStartedActivity() != null }
        val intent = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        assertTrue(splash.isFinishing)
        // Robolectric only records the started activity, so the home is built from that same
        // intent.
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    /**
     * The cast fails if frame_container holds any other fragment, which makes a wrong screen show
     * up at once.
     */
    private fun MainActivity.browse() = supportFragmentManager.findFragmentById(R.id.frame_container) as MainFragment

    /**
     * The header names in adapter order.
     */
    private fun MainFragment.headers() = (adapter as ArrayObjectAdapter).unmodifiableList<Row>().map { it.headerItem.name }

    @Test
    fun splashLoadsTheCategoriesAndOpensTheHome() {
        startHome()

        // The splash fills CategoriesLab from the server's categories, in the server's order.
        assertEquals(listOf("Discover", "Sport", "Live TV"), CategoriesLab.get().categoryContents.map { it.title })
    }

    @Test
    fun splashShowsTheErrorWhenTheCategoriesCannotLoad() {
        // Stopping the server first makes the categories request fail.
        backend.server.stop()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitFor("the error") { ShadowAlertDialog.getLatestAlertDialog() != null }

        assertEquals(splash.getString(R.string.error_request_failed),
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        // No activity may be started when the categories failed.
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun homeShowsACategoryEpgAndSettingsHeader() {
        val browse = startHome().browse()

        // The three categories come first, and a Settings header follows them.
        assertEquals(listOf("Discover", "Sport", "Live TV", "Settings"), browse.headers())
        waitFor("the first page") { browse.mainFragment is ChannelRowsFragment }
    }

    @Test
    fun categoryPageShowsItsRowsLoadsTheNextPageAndOpensTheMenu() {
        val home = startHome()
        val browse = home.browse()
        // Until the rows fragment and its adapter exist the count reads as 0, since ?: binds
        // tighter than >=.
        waitFor("the category's rows") { (browse.mainFragment as? ChannelRowsFragment)?.adapter?.size() ?: 0 >= 6 }
        val rowsFragment = browse.mainFragment as ChannelRowsFragment
        val rows = (rowsFragment.adapter as ArrayObjectAdapter).unmodifiableList<ChannelRowsFragment.ChannelRow>()
        assertEquals(listOf("Newest", "Clips", "Movies", "Series", "Live events", "Premium"), rows.map { it.headerItem.name })

        // Moving along the clips row towards its end loads the second page (25 clips, 20 a page).
        val clipsAt = rows.indexOfFirst { it.channel.channelId == "clips" }
        // The clips row holds 25 clips but shows the first page of 20 at first.
        val clips = rows[clipsAt].adapter as ArrayObjectAdapter
        assertEquals(20, clips.size())
        // Selecting item 17, near the end of the 20, makes the row ask for the next page; the wait
        // then expects all 25.
        rowsFragment.setSelectedPosition(clipsAt, false, ListRowPresenter.SelectItemViewHolderTask(17))
        waitFor("the second page") { clips.size() == 25 }

        // A click on an item opens its menu; Play starts the player with the item.
        rowsFragment.setSelectedPosition(clipsAt, false, ListRowPresenter.SelectItemViewHolderTask(0))
        // Runs the posted layout, so the selected row's grid has view holders to click.
        shadowOf(Looper.getMainLooper()).idle()
        val grid = (rowsFragment.getRowViewHolder(clipsAt) as ListRowPresenter.ViewHolder).gridView
        // The click listener sits on the card, which the row may wrap in a shadow container.
        (grid.findViewHolderForAdapterPosition(0) as ItemBridgeAdapter.ViewHolder).viewHolder.view.performClick()
        waitFor("the menu") { GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(home.supportFragmentManager) != null }
        val menu = GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(home.supportFragmentManager) as ContextMenuGuidedFragment
        // The menu must offer Play and, for this clip, no Info action.
        val play = menu.actions.first { it.title.toString() == "Play" }
        assertFalse(menu.actions.any { it.title.toString() == "Info" })
        // Calls the fragment's handler directly rather than clicking a view.
        menu.onGuidedActionClicked(play)
        waitFor("the player") { shadowOf(home).peekNextStartedActivity() != null }
        val player = shadowOf(home).nextStartedActivity
        assertEquals(VideoExampleActivity::class.java.name, player.component!!.className)
        // The player intent carries the uid of the first clip in the row.
        assertEquals((clips[0] as VideoItem).uid, player.getStringExtra("videoUid"))
    }

    @Test
    fun sportPageShowsTheSportsChannelAndItsLiveEvents() {
        val browse = startHome().browse()
        // The header switch is made once the first category's page is in.
        waitFor("the first page") { browse.mainFragment is ChannelRowsFragment }
        browse.setSelectedPosition(browse.headers().indexOf("Sport"))

        // A lambda, so each poll reads whatever fragment the browse shows at that moment; it gives
        // null while it is not a rows fragment.
        val rows = { ((browse.mainFragment as? ChannelRowsFragment)?.adapter as? ArrayObjectAdapter)
            ?.unmodifiableList<ChannelRowsFragment.ChannelRow>()?.map { it.headerItem.name } }
        waitFor("the Sport page's rows") { rows() == listOf("Sports", "Live events") }
    }

    @Test
    fun searchShowsTheMatchingItemsAsCards() {
        // The search activity is built on its own, without going through the splash or the home.
        val search = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        val query = search.findViewById<EditText>(R.id.search_query)
        query.setText("clip 1")
        // Sends the keyboard's search action, as a remote's IME would.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val results = search.findViewById<RecyclerView>(R.id.search_results)
        waitFor("the results") { results.childCount > 0 }

        val titles = (0 until results.childCount).map { results.getChildAt(it).findViewById<TextView>(R.id.title).text.toString() }
        // Only children that are laid out are checked: every one must contain "Clip 1", and an
        // exact "Clip 1" must be among them.
        assertTrue(titles.toString(), titles.contains("Clip 1") && titles.all { it.contains("Clip 1") })
        // The first result must take focus so the D-pad can move through the cards.
        assertTrue(results.getChildAt(0).hasFocus() || results.getChildAt(0).isFocused)
    }

    @Test
    fun settingsPageShowsTheKeptSettings() {
        val browse = startHome().browse()
        browse.setSelectedPosition(browse.headers().indexOf("Settings"))
        // It also waits for the view, since requireView below throws until the fragment has one.
        waitFor("the settings page") { browse.mainFragment is SettingsFragment && browse.mainFragment.view != null }

        // Collects the text of every TextView in the page, depth-first.
        val texts = texts(browse.mainFragment.requireView())
        assertTrue(texts.toString(), texts.contains("Quality: Auto") && texts.contains("Version 1.0"))
    }

    @Test
    fun tutorialShowsOnACategoryForTenSecondsOnce() {
        // The session outlives each test's app here: earlier tests may have shown the tutorial.
        Session::class.java.getDeclaredField("tutorialNotificationShown").apply { isAccessible = true }
            .setBoolean(Session.getInstance(), false)
        // The reflection above clears the flag first, so the tutorial is not held back by an
        // earlier test.
        val home = startHome()
        val browse = home.browse()
        val notification = browse.requireView().findViewById<View>(R.id.tutorial_notification)
        // Selecting another header and then the first one gives the category selection the
        // tutorial reacts to.
        browse.setSelectedPosition(1)
        browse.setSelectedPosition(0)
        // triggerActions runs only actions due at the scheduler's current time, which shows the
        // tutorial but leaves its timer waiting.
        computation.triggerActions()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, notification.visibility)

        // Eleven seconds pass the ten seconds the tutorial stays up, so it must be hidden.
        computation.advanceTimeBy(11, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, notification.visibility)
        // The session records the tutorial as shown, so it is not shown again.
        assertTrue(Session.getInstance().wasTutorialNotificationShown())
    }

    /**
     * Text of TextViews only; other leaf views add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
