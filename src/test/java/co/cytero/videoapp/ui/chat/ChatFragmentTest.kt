/*
 * Checks ChatFragment inside the VideosFragment that opens when a home live event is tapped, with
 * CoreApplication.config replaced in setUp by settings whose first flag is true and second false.
 * open sets the Session user, builds MainActivity, clicks a row of the Live events shelf and polls
 * until the chat_container child holds a fragment with a view. find, rows and viewModel all read
 * through that fragment, so they are only valid after open. Messages from another sender are
 * written through a second ChatServiceFactory instance on the same channel, and the tests wait for
 * them to reach the list.
 */
package co.cytero.videoapp.ui.chat

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.CoreApplication
import co.cytero.core.CoreConfig
import co.cytero.core.api.model.User
import co.cytero.core.data.chat.ChatMessageRequest
import co.cytero.core.data.chat.ChatServiceFactory
import co.cytero.core.data.platform.NetworkConnectionSource
import co.cytero.testing.StubServerRule
import co.cytero.testing.shelf
import co.cytero.testing.waitFor
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.EmailAuthActivity
import co.cytero.videoapp.MainActivity
import co.cytero.videoapp.R
import co.cytero.videoapp.data.Session
import co.cytero.videoapp.ui.chat.viewdata.Scroll
import co.cytero.videoapp.ui.fragment.videos.VideosFragment
import co.cytero.videoapp.ui.userinfo.edit.details.EditDetailsActivity
import co.cytero.videoapp.ui.viewmodel.chat.ChatViewModel
import co.cytero.videoapp.ui.viewmodel.chat.ChatViewModel.ScrollMode
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

/**
 * The legacy chat panel, under a live event that the home plays on the legacy player (live events
 * off playback v2), over PubNub against the stub server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h3000dp")
class ChatFragmentTest {

    @get:Rule
    val backend = StubServerRule()
    /**
     * The application instance shared by all tests; its appComponent supplies the remote config
     * and the chat config provider.
     */
    private val app = CyteroApplication.getInstance()
    private lateinit var controller: ActivityController<MainActivity>
    /**
     * Reassigned on each poll inside open, so it refers to the current panel once open returns.
     */
    private lateinit var fragment: ChatFragment

    @Before
    fun setUp() {
        // Copies every field of the current config and replaces only Settings, before any test
        // builds the activity.
        val c = CoreApplication.config
        CoreApplication.config = CoreConfig(c.applicationId, c.versionName, c.baseDomain, c.shareAppUrl, c.apiBaseUrl,
            c.pubNubOrigin, CoreConfig.Settings(true, false, c.settings.showTvSplashBackground))
    }

    @After
    fun tearDown() {
        controller.pause().stop().destroy()
    }

    /**
     * Starts the app as [user] and taps the home's live event at [position] (0 the City Marathon,
     * live1, which the stub plays for 60 s; 1 the Cup Final, live2); its screen shows the panel.
     */
    private fun open(user: String, position: Int = 1) {
        Session.getInstance().user = Gson().fromJson(user, User::class.java)
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        // The position selects a child of the shelf's list, so the shelf must already be laid out
        // when setup returns.
        activity.shelf("Live events").list.getChildAt(position).performClick()
        waitFor("the chat panel") {
            val screen = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as VideosFragment
            fragment = screen.childFragmentManager.findFragmentById(R.id.chat_container) as ChatFragment
            fragment.view != null
        }
    }

    private fun <T : View> find(id: Int): T = fragment.requireView().findViewById(id)

    private fun rows(): List<String> {
        val list = find<RecyclerView>(R.id.chatRecycler)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.chatMessage).text.toString() }
    }

    /**
     * Each access asks the fragment's ViewModelProvider, which hands back the same fragment-scoped
     * instance while the fragment lives.
     */
    private val viewModel get() = ViewModelProvider(fragment).get(ChatViewModel::class.java)

    @Test
    fun showsTheHistoryAndSendsAMessageThatComesBackButNoEmptyOrOverlongOne() {
        // Another client, with the chat's keys from the remote settings, wrote before.
        app.appComponent.remoteConfig().fetchAndActivateSettings().blockingGet()
        // The factory reads the chat config provider only after the blocking fetch above has
        // activated the settings, which is the order this setup needs.
        val services = ChatServiceFactory.Impl(NetworkConnectionSource.Impl(app), SchedulersSet.Impl(), app.appComponent.provideChatConfigProvider())
        // create returns a nullable service; blockingFirst waits for the send, so the message is
        // already in the history when the panel opens.
        services.create(CHANNEL)!!.sendMessage(ChatMessageRequest("Ben", "Hello from before", "u2")).blockingFirst()
        open(ANNA)
        waitFor("the history") { rows() == listOf("Hello from before") }

        // Empty and 141-character messages are pushed straight into the view model's send input;
        // the later check that exactly two rows appear shows neither one was sent.
        viewModel.onSendMessage.onNext("")
        viewModel.onSendMessage.onNext("x".repeat(141))
        find<EditText>(R.id.messageEditor).setText("Hi there")
        // The valid message goes through the button; after its round trip the editor must be
        // empty.
        find<View>(R.id.sendButton).performClick()

        // Waits on the row count first, so the order of the rows can be asserted next.
        waitFor("the sent message back") { rows().size == 2 }
        assertEquals(listOf("Hello from before", "Hi there"), rows())
        assertEquals("", find<EditText>(R.id.messageEditor).text.toString())
    }

    @Test
    fun theEditorCountsDownFrom140AndTheScrollModeFollowsTheList() {
        open(ANNA)
        val editor = find<EditText>(R.id.messageEditor)
        val send = find<View>(R.id.sendButton)
        val left = find<TextView>(R.id.leftCount)
        // Idling lets the editor's initial state settle before the disabled button and hidden
        // counter are checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(send.isEnabled)
        assertFalse(left.visibility == View.VISIBLE)

        // 120 characters leave 140 - 120 = 20, which is shown as the count with the button
        // enabled.
        editor.setText("x".repeat(120))
        assertTrue(send.isEnabled)
        assertEquals("20", left.text.toString())
        assertTrue(left.visibility == View.VISIBLE)

        // 141 characters give 140 - 141 = -1, so the button is disabled and the count turns red.
        editor.setText("x".repeat(141))
        assertFalse(send.isEnabled)
        assertEquals("-1", left.text.toString())
        assertEquals(ContextCompat.getColor(app, R.color.red), left.currentTextColor)

        // test() records scrollMode values from subscription onward; assertValues requires exactly
        // AUTO, MANUAL, MANUAL, AUTO across that point and the five triggers, ending in AUTO once
        // the list can no longer scroll.
        val modes = viewModel.scrollMode.test()
        viewModel.canScrollTrigger.onNext(true)
        viewModel.onScrollStateChangedTrigger.onNext(Scroll.DRAGGING)
        viewModel.onScrollStateChangedTrigger.onNext(Scroll.SETTLING)
        viewModel.onScrollStateChangedTrigger.onNext(Scroll.IDLE)
        viewModel.canScrollTrigger.onNext(false)
        modes.assertValues(ScrollMode.AUTO, ScrollMode.MANUAL, ScrollMode.MANUAL, ScrollMode.AUTO)
    }

    @Test
    fun aGuestIsSentToSignInAndAUserWithoutNameToTheProfileForm() {
        open(GUEST)
        // Waits for the guest hint before tapping; a guest's tap on the editor starts sign-in for
        // a result.
        waitFor("the hint") { find<EditText>(R.id.messageEditor).hint == app.getString(R.string.chat_editor_hint) }
        find<EditText>(R.id.messageEditor).performClick()
        val signIn = shadowOf(controller.get()).nextStartedActivityForResult
        assertEquals(EmailAuthActivity::class.java.name, signIn.intent.component?.className)
        assertEquals(1086, signIn.requestCode)
        assertEquals("from_live_chat", signIn.intent.getStringExtra("extra_from"))
        // MainActivity hands the result back to the panel, which connects anew and goes on showing
        // the messages.
        shadowOf(controller.get()).receiveResult(signIn.intent, Activity.RESULT_OK, Intent())
        // The history must show again before a new message is sent, so the new message tests the
        // panel's fresh connection for live updates.
        waitFor("the history again") { rows().isNotEmpty() }
        ChatServiceFactory.Impl(NetworkConnectionSource.Impl(app), SchedulersSet.Impl(), app.appComponent.provideChatConfigProvider())
            .create(CHANNEL)!!.sendMessage(ChatMessageRequest("Ben", "Welcome back", "u2")).blockingFirst()
        waitFor("the new message") { rows().last() == "Welcome back" }
        // The first activity is destroyed here because open reassigns controller, and tearDown
        // only destroys the last one.
        controller.pause().stop().destroy()

        // A signed-in user with an empty displayName, whose editor tap leads to the profile form.
        open("""{"id": "u2", "displayName": "", "anonymous": false}""")
        waitFor("the profile form") {
            // The tap is repeated on each poll until the form's start is recorded;
            // peekNextStartedActivity leaves that record in place.
            find<EditText>(R.id.messageEditor).performClick()
            shadowOf(controller.get()).peekNextStartedActivity()?.component?.className == EditDetailsActivity::class.java.name
        }
    }

    @Test
    fun theNextEventShowsItsOwnChat() {
        open(ANNA, 0)
        // At the City Marathon's end the row's next event plays on the same screen, with its own chat.
        val player = controller.get().playbackManager.localPlayer
        // Seeking needs a known length, so the duration is polled until it is positive.
        waitFor("the event's length") { player.duration > 0 }
        // Seeks to 2000 ms before the end so that playback reaches the end while the test is
        // waiting.
        player.seekTo(player.duration - 2000)
        waitFor("the next event's chat") {
            val screen = controller.get().supportFragmentManager.findFragmentById(R.id.fragment_container) as VideosFragment
            // A tag equal to CHANNEL, the second event's channel, shows that the first event's
            // panel was replaced by the next one.
            screen.childFragmentManager.findFragmentById(R.id.chat_container)?.tag == CHANNEL
        }
    }

    private companion object {
        /** "powr." + microsite + "." + the event's id, as the chat's other clients name it. */
        const val CHANNEL = "powr.cytero.live2"
        const val ANNA = """{"id": "u1", "displayName": "Anna B.", "anonymous": false}"""
        const val GUEST = """{"id": "guest-1", "anonymous": true}"""
    }
}
