/*
 * Drives MainActivity under Robolectric against the stub backend. Each test calls start, which
 * puts a user parsed from one of the companion's JSON literals into the session and then builds
 * the activity, optionally from a deep-link intent made by link. The test then clicks views and
 * waits, through waitFor or a main-looper idle, until shelves, menus, fragments or started
 * activities appear. The helpers all read the one controller: openMenu and menuRows find the
 * context menu dialog by its tag, leftMenu and choose work the burger's left menu, and content
 * reads the main fragment container. tearDown assumes start has run, because controller is
 * lateinit.
 */
package co.cytero.videoapp

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.cytero.common.utils.Prefs
import co.cytero.core.api.model.User
import co.cytero.testing.StubServerRule
import co.cytero.testing.shelf
import co.cytero.testing.shelves
import co.cytero.testing.waitFor
import co.cytero.tvapp.ui.activity.SearchActivity
import co.cytero.videoapp.data.Session
import co.cytero.videoapp.ui.activity.PlaybackActivity
import co.cytero.videoapp.ui.activity.movie.MovieInfoFragment
import co.cytero.videoapp.ui.dialog.ContextMenuDialog
import co.cytero.videoapp.ui.fragment.discover.DiscoverFragment
import co.cytero.videoapp.ui.fragment.epg.EpgFragment
import co.cytero.videoapp.ui.fragment.quality.QualityDialogFragment
import co.cytero.videoapp.ui.fragment.settings.SettingsFragment
import co.cytero.videoapp.ui.fragment.subscriptions.SubscriptionsFragment
import co.cytero.videoapp.ui.util.MenuButtonState
import co.cytero.videoapp.ui.viewmodel.playback.PlaybackArgs
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/** The phone app's start, its shelves, its action bar, its search, its deep links and its context menu, against the stub backend. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h3000dp")
class PhoneHomeTest {

    /**
     * JUnit only accepts a rule on a public member, so the annotation goes on the getter of a
     * public val.
     */
    @get:Rule
    val backend = StubServerRule()
    /**
     * Set only by start, and tearDown reads it after every test, so a test that never calls start
     * fails in tearDown with an uninitialized-property error.
     */
    private lateinit var controller: ActivityController<MainActivity>
    /**
     * A getter rather than a stored value, so it always returns the controller's current activity,
     * including after newIntent in the deep-link test.
     */
    private val activity get() = controller.get()

    @After
    fun tearDown() {
        // Walks the activity through the rest of its lifecycle, so no activity from one test
        // carries into the next.
        controller.pause().stop().destroy()
    }

    /**
     * The user goes into the session singleton before the activity is built, so its creation
     * already sees a guest or a signed-in user.
     */
    private fun start(user: String, intent: Intent? = null) {
        Session.getInstance().user = Gson().fromJson(user, User::class.java)
        // setup() takes the activity through create, start, postCreate and resume, so its first
        // screen starts loading at once.
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    }

    /**
     * Only string extras pass through here; callers chain putExtra for anything else, as the
     * deep-link test does with the boolean show_details.
     */
    private fun link(vararg extras: Pair<String, String>) = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        .apply { extras.forEach { (key, value) -> putExtra(key, value) } }

    /** Opens the menu of the first video of the shelf [title] and returns the menu's rows. */
    private fun openMenu(title: String): List<Button> {
        // Clicks the more button of the first laid-out child of the shelf's list, which is that
        // shelf's first video.
        activity.shelf(title).list.getChildAt(0).findViewById<View>(R.id.more_action).performClick()
        // The dialog appears after later main-looper work, so the rows are read only once at least
        // one has been laid out.
        waitFor("the menu") { menuRows().isNotEmpty() }
        return menuRows()
    }

    private fun menuRows(): List<Button> {
        // as? gives null when no dialog with that tag exists, so a missing or dismissed menu
        // yields an empty list, which the tests use to detect that the menu has closed.
        val dialog = activity.supportFragmentManager.findFragmentByTag(ContextMenuDialog.TAG) as? ContextMenuDialog
        val list = dialog?.view?.findViewById<RecyclerView>(R.id.list) ?: return emptyList()
        // Only laid-out children are read, and each one is cast to Button, so any other row type
        // throws ClassCastException.
        return (0 until list.childCount).map { list.getChildAt(it) as Button }
    }

    private fun titles(rows: List<Button>) = rows.map { it.text.toString() }

    /**
     * Runs every task already due on the paused main looper without moving its clock forward.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Opens the left menu with the current screen's burger and returns the menu's rows. */
    private fun leftMenu(): List<TextView> {
        activity.findViewById<View>(R.id.btn_menu).performClick()
        // The left menu fills its rows in posted work, so the looper is drained before they are
        // read.
        idle()
        val rows = activity.findViewById<ViewGroup>(R.id.left_menu_entries)
        return (0 until rows.childCount).map { rows.getChildAt(it) as TextView }
    }

    /** Chooses the last row labelled [label] in the left menu. */
    private fun choose(label: String) {
        // last is used because a label can appear more than once: the menu lists "Live TV" twice,
        // and choose("Live TV") picks the second, which opens EpgFragment.
        leftMenu().last { it.text == label }.performClick()
        idle()
    }

    /**
     * Returns the fragment now in the main container, or null when it is empty.
     */
    private fun content() = activity.supportFragmentManager.findFragmentById(R.id.fragment_container)

    private fun back() {
        // Goes through the dispatcher so that registered back callbacks run, such as the one that
        // hides the open left menu.
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
    }

    @Test
    fun homeShowsTheShelvesOfTheDiscoverCategoryUnderTheActionBar() {
        start(GUEST)

        // The shelves arrive from the stub server after the activity has started, so they are
        // awaited before being checked.
        waitFor("the shelves") { activity.shelves().isNotEmpty() }
        // A guest has no watch later or continue rows.
        assertEquals(listOf("Newest", "Clips", "Movies"), activity.shelves().map { it.title.text.toString() }.take(3))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.btn_search_open).visibility)
        // The start has fetched the remote settings and put the advertising id into the session.
        assertTrue(CyteroApplication.getInstance().remoteSettings.pubnub!!.enabled)
        assertEquals(activity.adsPrivacyService.adsPrivacyConfiguration.blockingGet().userAdvertisingId, Session.getInstance().gaid)

        val menu = activity.findViewById<ImageButton>(R.id.btn_menu)
        // The burger's drawable level encodes the menu button state, so the state is read from the
        // level.
        assertEquals(MenuButtonState.INACTIVE_BURGER.level, menu.drawable.level)
        menu.performClick()
        // The click's effect on the drawable happens in posted work, so the looper is drained
        // first.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(MenuButtonState.ACTIVE_BURGER.level, menu.drawable.level)
    }

    @Test
    fun signedInUserHasTheirOwnRows() {
        start(SIGNED_IN)

        // Waits for at least three shelves, because fewer would make take(3) compare a shorter
        // list.
        waitFor("the shelves") { activity.shelves().size >= 3 }
        assertEquals(listOf("Newest", "Watch later", "Continue watching"), activity.shelves().map { it.title.text.toString() }.take(3))
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun aShelfScrolledIntoViewPastOthersStillLoadsItsNextPage() {
        // The smaller screen set on this test leaves room for only a few rows, so scrolling the
        // home list pushes the upper rows off screen.
        start(SIGNED_IN)
        waitFor("the shelves") { activity.shelves().isNotEmpty() }

        // The rows above Clips leave the screen and are recycled; Clips, shown, still pages.
        val home = activity.findViewById<View>(R.id.fragment_container).findViewById<RecyclerView>(R.id.list)
        (home.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(4, 0)
        // Scrolling puts the fifth row at the top; idle lets the list lay out and recycle the rows
        // above it.
        idle()
        val clips = activity.shelf("Clips").list
        // A horizontal scroll far beyond the content runs Clips to the end of its loaded items.
        clips.scrollBy(10_000, 0)
        // The shelf should reach 25 items once its next page has loaded, even though it was bound
        // after other rows were recycled.
        waitFor("the second page") { clips.adapter!!.itemCount == 25 }
    }

    @Test
    fun guestMenuOffersSignInAndShareWithTheVideosLink() {
        start(GUEST)

        val rows = openMenu("Movies")
        // A guest's menu starts with the sign-in row; the order of the whole list is compared.
        assertEquals(listOf("Sign in", "Play", "Info", "Share"), titles(rows))

        rows.first { it.text == "Share" }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // nextStartedActivity removes the intent from Robolectric's queue; this is the chooser,
        // and the shared text sits in the intent it wraps under EXTRA_INTENT.
        val chooser = shadowOf(activity).nextStartedActivity
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertEquals("https://www.example.com/movies/video/movie1", shared)
        // Sharing also dismisses the menu, which shows as menuRows going empty.
        waitFor("the menu to close") { menuRows().isEmpty() }
    }

    @Test
    fun searchFindsAnItemByAWordOfItsTitleAndOpensItsMenu() {
        start(GUEST)
        waitFor("the shelves") { activity.shelves().isNotEmpty() }

        activity.findViewById<View>(R.id.btn_search_open).performClick()
        // SearchActivity is built from the exact intent MainActivity started, so it gets the same
        // extras.
        val search = Robolectric.buildActivity(SearchActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val query = search.findViewById<EditText>(R.id.search_query)
        query.setText("road")
        // Submitting through the IME search action runs the same path as the keyboard's search
        // key.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val results = search.findViewById<RecyclerView>(R.id.search_results)
        // Exactly one result is expected for the word "road".
        waitFor("the result") { results.childCount == 1 }
        results.getChildAt(0).performClick()

        waitFor("the menu") { menuRows().isNotEmpty() }
        // Choosing a result finishes the search screen and opens that video's menu in
        // MainActivity.
        assertTrue(search.isFinishing)
        assertEquals(listOf("Sign in", "Play", "Info", "Share"), titles(menuRows()))
    }

    @Test
    fun deepLinksOpenAMoviesDetailsAndPlayAnEpisode() {
        // show_details is added separately because it is a boolean, and with it the movie link
        // opens the details screen.
        start(GUEST, link("contentType" to "movie", "channelId" to "movies", "videoId" to "movie1").putExtra("show_details", true))
        waitFor("the details") { MovieInfoFragment.findFragment(activity)?.view != null }
        assertEquals("movie1", MovieInfoFragment.getMovieExtra(MovieInfoFragment.findFragment(activity)!!.requireArguments()).uid)

        // newIntent delivers a second link to the same running activity; this episode link starts
        // playback instead of showing details.
        controller.newIntent(link("contentType" to "episode", "channelId" to "series", "videoId" to "ep1-2"))
        // peekNextStartedActivity leaves the intent in the queue for the nextStartedActivity call
        // that follows.
        waitFor("the playback screen") { shadowOf(activity).peekNextStartedActivity() != null }
        val args = shadowOf(activity).nextStartedActivity.getParcelableExtra<PlaybackArgs.Videos>(MainActivity.EXTRA_PLAYBACK_ARGS)!!
        // args.position indexes the queued videos, so this checks that the linked episode is the
        // one selected.
        assertEquals("ep1-2", args.videos[args.position].video.id.id)
    }

    @Test
    fun menuInfoOpensTheDetails() {
        start(GUEST)

        // Info in the context menu leads to the same details screen the deep link opens.
        openMenu("Movies").first { it.text == "Info" }.performClick()
        waitFor("the details") { MovieInfoFragment.findFragment(activity)?.view != null }
        assertEquals("movie1", MovieInfoFragment.getMovieExtra(MovieInfoFragment.findFragment(activity)!!.requireArguments()).uid)
    }

    @Test
    fun signedInMenuTogglesWatchLater() {
        start(SIGNED_IN)
        // Her watch later list, with movie1, is shown before the menu is opened.
        activity.shelf("Watch later")

        // A signed-in user gets no sign-in row, and the watch-later toggle comes last.
        val rows = openMenu("Movies")
        assertEquals(listOf("Play", "Info", "Share", "Remove from Watch later"), titles(rows))
        // The last row is "Remove from Watch later"; clicking it also closes the menu.
        rows.last().performClick()
        waitFor("the menu to close") { menuRows().isEmpty() }

        // Opening the menu again shows the opposite label, which confirms that the removal went
        // through.
        assertEquals("Add to Watch later", titles(openMenu("Movies")).last())
    }

    @Test
    fun guestSignsInFromTheMenu() {
        start(GUEST)
        openMenu("Movies").first { it.text == "Sign in" }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The sign-in screen is started for a result, and the request code has to be REQUEST_AUTH.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MainActivity.REQUEST_AUTH, started.requestCode)
        // The sign-in screen is built from the started intent and driven directly.
        val screen = Robolectric.buildActivity(EmailAuthActivity::class.java, started.intent).setup().get()

        // The form's refused sign-in is the TV sign-in test's; here the right password signs in.
        screen.findViewById<EditText>(R.id.email).setText("anna@example.com")
        screen.findViewById<EditText>(R.id.password).setText("secret1")
        screen.findViewById<View>(R.id.sign_in_button).performClick()
        // The screen finishing is the sign of a completed sign-in.
        waitFor("the sign-in") { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // The signed-in user's id "u1" is now in the session.
        assertEquals("u1", Session.getInstance().userId)
        // After signing in, the same menu no longer offers a sign-in row.
        assertFalse(titles(openMenu("Movies")).contains("Sign in"))
    }

    @Test
    fun burgerOpensTheSiteMenuWhoseEntriesOpenTheirScreens() {
        start(GUEST)
        waitFor("the shelves") { activity.shelves().isNotEmpty() }

        // The home's tabs less its channel tab, its EPG tab split off, a channel and the store;
        // the directory is left out.
        assertEquals(listOf("Home", "Discover", "Live TV", "Live TV", "Movies", "Shop", "Settings"), leftMenu().map { it.text.toString() })
        // Back closes the left menu and keeps the Discover content underneath it.
        back()
        assertEquals(View.GONE, activity.supportFragmentManager.findFragmentById(R.id.left_menu)!!.requireView().visibility)
        assertTrue(content() is DiscoverFragment)

        // Shop opens SubscriptionsFragment; its KEY_FROM argument is compared with a literal
        // string.
        choose("Shop")
        assertEquals("friom_left_menu", (content() as SubscriptionsFragment).requireArguments().getString(SubscriptionsFragment.KEY_FROM))
        // Back returns to the previous screen so that the burger of a known screen opens the menu
        // for the next choice.
        back()
        choose("Live TV")
        assertTrue(content() is EpgFragment)
        back()
        choose("Discover")
        assertTrue(content() is DiscoverFragment)
        // Movies opens no fragment; it starts PlaybackActivity with a Channel argument for the
        // "movies" channel.
        choose("Movies")
        waitFor("the channel") { shadowOf(activity).peekNextStartedActivity() != null }
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(PlaybackActivity::class.java.name, started.component!!.className)
        assertEquals("movies", started.getParcelableExtra<PlaybackArgs.Channel>(MainActivity.EXTRA_PLAYBACK_ARGS)!!.channel.id.value)
        // After the playback intent, the menu is still reachable in MainActivity, and Settings
        // replaces the content.
        choose("Settings")
        assertTrue(content() is SettingsFragment)
    }

    @Test
    fun settingsPageChangesTheDefaultQualityThroughTheQualitySheet() {
        start(GUEST)
        waitFor("the shelves") { activity.shelves().isNotEmpty() }
        choose("Settings")
        val row = activity.findViewById<TextView>(R.id.video_quality)
        // The default quality label shows "Auto" before any choice has been stored.
        assertEquals("Quality: Auto", row.text.toString())

        row.performClick()
        idle()
        // single() fails unless the quality sheet is the settings fragment's only child fragment.
        val sheet = content()!!.childFragmentManager.fragments.single() as QualityDialogFragment
        val list = sheet.requireView().findViewById<RecyclerView>(R.id.qualityRecycler)
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        assertEquals(listOf("Auto", "1080p", "720p", "460p", "270p", "180p"), rows.map { it.findViewById<TextView>(R.id.qualityText).text.toString() })
        // The check mark sits on the first row, Auto, which is the current choice.
        assertEquals(View.VISIBLE, rows[0].findViewById<View>(R.id.checkedQuality).visibility)

        // Index 2 is the 720p row in the list asserted above.
        rows[2].performClick()
        // The choice is stored as the number 720; 0 is the default returned while nothing is
        // stored.
        assertEquals(720, Prefs.getInt(Prefs.Keys.DefaultVideoQuality, 0))
        assertEquals("Quality: 720p", row.text.toString())
        // The sheet dismisses itself after a choice, which leaves the child fragment manager
        // empty.
        waitFor("the sheet to close") { content()!!.childFragmentManager.fragments.isEmpty() }
    }

    /**
     * The two users differ by the anonymous flag; SIGNED_IN's id "u1" is the id the sign-in test
     * expects.
     */
    private companion object {
        const val GUEST = """{"id": "guest-1", "anonymous": true}"""
        const val SIGNED_IN = """{"id": "u1", "displayName": "Anna B.", "anonymous": false}"""
    }
}
