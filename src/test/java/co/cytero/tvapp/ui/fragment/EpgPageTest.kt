/*
 * Assembles the EPG page by hand and tests it over a TestBackend stub server and a PlaybackTestKit
 * player. open() adds the Host fragment and wires guide source, play-URL provider, view-model
 * factory and EpgRoot view model into it. Two analytics stubs record tracked screens and started
 * channels in lists the tests read. Tests call open with a guide id and then poll with waitFor,
 * which advances the main looper's clock. stop() needs root, so every test must call open first,
 * and JUnit's new instance per test gives each one a fresh backend, activity and player.
 */
package co.cytero.tvapp.ui.fragment

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.leanback.app.BrowseSupportFragment
import androidx.recyclerview.widget.RecyclerView
import co.cytero.common.playback.MediaSourceFactory
import co.cytero.core.analytics.EpgAnalyticsService
import co.cytero.core.analytics.ScreenAnalytics
import co.cytero.core.analytics.core.Screen
import co.cytero.core.data.epg.EpgApiService
import co.cytero.core.data.epg.EpgConverter
import co.cytero.core.data.epg.EpgHistory
import co.cytero.core.data.epg.EpgMediaSourceFactory
import co.cytero.core.data.epg.EpgSource
import co.cytero.core.data.epg.PlayUrlProvider
import co.cytero.core.data.epg.PostProcessPlayUrlProvider
import co.cytero.core.data.epg.TimelineProvider
import co.cytero.core.data.network.api.PlayUrlApi
import co.cytero.core.data.network.service.PlayUrlApiService
import co.cytero.core.data.platform.StringResources
import co.cytero.core.data.platform.TimeDateFormatter
import co.cytero.core.data.platform.TimeProvider
import co.cytero.core.data.playback.PlaybackTestKit
import co.cytero.core.util.FragmentHolder
import co.cytero.testing.TestBackend
import co.cytero.tvapp.domain.bundle.BundleTvDelegate
import co.cytero.tvapp.ui.activity.BundlesActivity
import co.cytero.tvapp.ui.viewmodel.epg.ChannelsViewDataConverter
import co.cytero.tvapp.ui.viewmodel.epg.EpgContent
import co.cytero.tvapp.ui.viewmodel.epg.EpgRoot
import co.cytero.tvapp.ui.viewmodel.epg.EpgViewModelFactory
import co.cytero.tvapp.ui.viewmodel.epg.viewdata.EpgViewData
import co.cytero.videoapp.R
import co.cytero.videoapp.util.ApplicationSettings
import io.reactivex.subjects.PublishSubject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.powr.core.data.playback.url.PlayUrlPlaceholdersProcessor

/** The EPG page (EpgRoot and its parts) over the stub server's guide and play URLs. */
@RunWith(RobolectricTestRunner::class)
class EpgPageTest {

    /** The page's fragment: it hands the results of the screens it starts to its holder, as EpgFragment does. */
    class Host : Fragment(R.layout.tv_fragment_epg) {
        /**
         * The factory, the root view and the view model all receive this one holder, so results of
         * screens started from the page reach them through it.
         */
        val holder = FragmentHolder.Impl(this)

        /**
         * Fragment.onActivityResult is deprecated; only the request and result codes are passed
         * on, and the data intent is dropped.
         */
        @Suppress("DEPRECATION")
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) = holder.onActivityResult(requestCode, resultCode)
    }

    /** The MotionLayout's transitions, reported at once instead of animated (no drawing here). */
    class Transitions(motion: MotionLayout) : EpgContent.View by EpgContent.View.Impl(motion) {
        /**
         * PublishSubjects replay nothing, so only observers already subscribed see a switch.
         */
        override val isFullscreen = PublishSubject.create<Boolean>()
        override val isTransitionRunning = PublishSubject.create<Boolean>()
        private fun go(fullscreen: Boolean) {
            // A switch is emitted as running, then the new mode, then not running, all
            // synchronously, so observers see a whole transition within one call.
            isTransitionRunning.onNext(true)
            isFullscreen.onNext(fullscreen)
            isTransitionRunning.onNext(false)
        }
        override fun enterFullscreen() = go(true)
        override fun exitFullscreen() = go(false)
    }

    private val b = TestBackend()
    private val kit = PlaybackTestKit(b.server)
    /**
     * Built per test instance, the activity hosts the fragment added in open().
     */
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val host = Host()
    private val screens = mutableListOf<Screen>()
    private val started = mutableListOf<EpgViewData.Channel>()
    /**
     * Both are set only in open(); reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var motion: MotionLayout
    private lateinit var root: EpgRoot.ViewModel

    @After
    fun stop() {
        root.dispose()
        kit.player.destroy()
        b.close()
    }

    private fun open(epgId: String) {
        // commitNow creates the view at once, so it can be read on the next line.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, host).commitNow()
        // The layout's root view must be a MotionLayout, or this cast throws.
        motion = host.requireView() as MotionLayout
        // The same API service feeds both the guide source and EpgHistory.
        val epgApi = EpgApiService.Impl(b.api, b.microsite, b.pipelines, "androidtv")
        // create(epgId) gives the source for that guide; "no-such-epg" and "epg-empty" are the
        // failing and empty cases.
        val source = EpgSource.Factory.Impl(epgApi, TimelineProvider.Impl(TimeProvider.Impl(), b.schedulers), EpgConverter.Impl(StringResources.Impl(b.context))).create(epgId)
        // Play URLs from the API pass through the placeholder processor, with the user id provider
        // alongside.
        val playUrls = PostProcessPlayUrlProvider(
            PlayUrlProvider.Impl(PlayUrlApiService.Impl(b.retrofit.create(PlayUrlApi::class.java), b.microsite, b.pipelines)),
            b.userIdProvider, PlayUrlPlaceholdersProcessor(ApplicationSettings.Impl(b.context))
        )
        val factory = EpgViewModelFactory.Impl(
            host.holder, source, b.schedulers,
            ChannelsViewDataConverter.Impl(StringResources.Impl(b.context), TimeDateFormatter.Impl(b.context)),
            playUrls, kit.player, EpgMediaSourceFactory.Impl(MediaSourceFactory()), EpgHistory.Impl(epgApi, b.disposable),
            object : EpgAnalyticsService {
                // Each started channel is recorded; firstChannelPlays expects exactly one.
                override fun notifyStart(channel: EpgViewData.Channel) { started += channel }
                override fun notifyStop() {}
            },
            BundleTvDelegate.Impl()
        )
        // Everything is delegated to EpgRoot.View.Impl except the content view, which is swapped
        // for Transitions so fullscreen switches happen at once.
        val view = object : EpgRoot.View by EpgRoot.View.Impl(motion, host.holder, null, BrowseSupportFragment.MainFragmentAdapter(host)) {
            override fun provideContentView(): EpgContent.View = Transitions(motion)
        }
        root = EpgRoot.ViewModel.Impl(view, host.holder, factory, source, object : ScreenAnalytics {
            // Every tracked screen is kept, so the guide test can require exactly [Screen.Epg].
            override fun trackScreen(screen: Screen) { screens += screen }
        }, b.schedulers)
    }

    private fun waitFor(done: () -> Boolean) {
        // The 60-second deadline counts wall time, while each round also moves the looper clock
        // 100 ms.
        val end = System.currentTimeMillis() + 60000
        while (!done() && System.currentTimeMillis() < end) {
            // The clock moves too, for what the guide posts with a delay.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            // The short sleep gives background network threads time to post their answers.
            Thread.sleep(10)
        }
        // done() is checked once more, so a deadline that passes without success fails here.
        assertTrue(done())
    }

    private fun guide() = motion.findViewById<RecyclerView>(R.id.epg_channels)
    /**
     * The !! throws unless the row has been laid out, which is why tests measure and lay out the
     * list first.
     */
    private fun row(position: Int) = guide().findViewHolderForAdapterPosition(position)!!.itemView
    /**
     * Without a media item this yields the string "null", so endsWith checks stay false until
     * something is loaded.
     */
    private fun playing() = kit.player.player.currentMediaItem?.playbackProperties?.uri.toString()
    private fun <T : View> find(id: Int) = motion.findViewById<T>(id)

    @Test
    fun guideShowsTheCategoriesWithTheirChannelsAndTheProgrammeOnNowAndNext() {
        open("epg1")
        // Five items means two category headers and three channels: row 0 is News, rows 1 and 2
        // are its channels, row 3 is Sport.
        waitFor { guide().adapter!!.itemCount == 5 }
        // A RecyclerView that was never drawn has no view holders; measuring and laying it out at
        // 1000 by 2000 creates them.
        guide().measure(0, 0); guide().layout(0, 0, 1000, 2000)

        assertEquals("News", (row(0) as android.widget.TextView).text.toString())
        val lines = (row(1) as android.widget.TextView).text.lines()
        assertEquals(3, lines.size)
        // A channel row has three lines, its name and two distinct programmes, the one on now and
        // the next.
        assertTrue(lines[1].isNotBlank() && lines[2].isNotBlank() && lines[1] != lines[2])
        assertEquals("Sport", (row(3) as android.widget.TextView).text.toString())
        assertEquals(listOf<Screen>(Screen.Epg), screens)
    }

    @Test
    fun firstChannelPlays() {
        open("epg1")
        // The first channel's play URL ends in hls/lc1/master.m3u8, so this waits until the guide
        // has started it on its own.
        waitFor { playing().endsWith("hls/lc1/master.m3u8") }
        assertTrue(kit.player.player.playWhenReady)
        // single() fails unless exactly one channel was started, and the description must begin
        // with that channel's name.
        assertTrue(find<android.widget.TextView>(R.id.epg_description).text.startsWith(started.single().name))
    }

    @Test
    fun fullscreenByTheButtonOverlayOnCenterAndBackLeavesIt() {
        open("epg1")
        waitFor { playing().endsWith("hls/lc1/master.m3u8") }
        val player = find<View>(R.id.player)
        val overlay = find<View>(R.id.fullscreen_channels)

        find<View>(R.id.epg_fullscreen_button).performClick()
        // In fullscreen the player takes focus, keeps the screen on and shows the channel overlay.
        waitFor { player.isFocusable && player.keepScreenOn && overlay.visibility == View.VISIBLE }

        // Back is sent as a key-up, and the first round checks that it leaves fullscreen and shows
        // the channel list again.
        player.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        waitFor { !player.isFocusable && !player.keepScreenOn }
        assertEquals(View.VISIBLE, find<View>(R.id.epg_channels).visibility)

        find<View>(R.id.epg_fullscreen_button).performClick()
        waitFor { overlay.visibility == View.VISIBLE }
        // The second round checks that Back hides the overlay.
        player.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        waitFor { overlay.visibility != View.VISIBLE }
    }

    @Test
    fun paidChannelOpensItsBundlesAndShowsTheErrorWhenNotBought() {
        open("epg1")
        waitFor { guide().adapter!!.itemCount == 5 }
        // The guide starts its first channel itself; the paid one is chosen after that.
        waitFor { playing().endsWith("hls/lc1/master.m3u8") }
        guide().measure(0, 0); guide().layout(0, 0, 1000, 2000)
        // Row 2 is the paid channel; clicking it asks for its bundles.
        row(2).performClick()

        val bundles = shadowOf(activity)
        // The bundles screen is started for a result on the activity, with no error shown yet.
        waitFor { bundles.peekNextStartedActivityForResult() != null }
        val request = bundles.nextStartedActivityForResult
        assertEquals(BundlesActivity::class.java.name, request.intent.component!!.className)
        assertEquals(View.GONE, find<View>(R.id.player_error).visibility)

        // A cancelled result means no bundle was bought; it returns through Host.onActivityResult
        // to the holder, and the page shows bundle_required.
        bundles.receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        waitFor { find<View>(R.id.player_error).visibility == View.VISIBLE }
        assertEquals(activity.getString(R.string.bundle_required), find<TextView>(R.id.player_error).text.toString())
    }

    @Test
    fun failedGuideShowsTheError() {
        open("no-such-epg")
        // A guide that fails to load shows epg_error and hides the channel list.
        waitFor { find<View>(R.id.epg_error).visibility == View.VISIBLE }
        assertEquals(View.GONE, find<View>(R.id.epg_channels).visibility)
    }

    @Test
    fun emptyGuideShowsTheError() {
        open("epg-empty")
        // An empty guide is handled like a failed one.
        waitFor { find<View>(R.id.epg_error).visibility == View.VISIBLE }
        assertEquals(View.GONE, find<View>(R.id.epg_channels).visibility)
    }
}
