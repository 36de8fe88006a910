package co.cytero.videoapp.ui.viewmodel.playback.livechat

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.CoreApplication
import co.cytero.core.api.model.User
import co.cytero.core.data.chat.ChatMessageRequest
import co.cytero.core.data.chat.ChatServiceFactory
import co.cytero.core.data.platform.NetworkConnectionSource
import co.cytero.core.data.playback.ChatsController
import co.cytero.core.util.ActivityHolder
import co.cytero.testing.StubServerRule
import co.cytero.testing.waitFor
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.R
import co.cytero.videoapp.data.Session
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import io.reactivex.Observable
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
import java.time.Duration

/** A live event's chat in the player, over PubNub against the stub server. */
@RunWith(RobolectricTestRunner::class)
class LiveChatTest {

    @get:Rule
    val backend = StubServerRule()
    private val app = CyteroApplication.getInstance()
    private lateinit var chat: ChatsController.Chat

    @Before
    fun setUp() {
        CoreApplication.config.pubNubOrigin = backend.server.baseUrl()
        val key = app.getString(R.string.microsite).replace("-", "_")
        FirebaseRemoteConfig.getInstance().setValues(mapOf(key to """{"pubnub":{"enabled":true,"publishKey":"pub","subscribeKey":"sub"}}"""))
        app.appComponent.remoteConfig().fetchAndActivateSettings().blockingGet()
        Session.getInstance().user = Gson().fromJson("""{"id": "u1", "displayName": "Anna B.", "anonymous": false}""", User::class.java)
    }

    @After
    fun tearDown() {
        chat.service.disconnect()
    }

    private fun rows(list: RecyclerView) = (0 until list.childCount).map {
        val row = list.getChildAt(it)
        row.findViewById<TextView>(R.id.chatName).text.toString() to row.findViewById<TextView>(R.id.chatMessage).text.toString()
    }

    @Test
    fun showsTheHistoryAndSendsAMessageThatComesBack() {
        val services = ChatServiceFactory.Impl(NetworkConnectionSource.Impl(app), SchedulersSet.Impl(), app.appComponent.provideChatConfigProvider())
        services.create("powr.demo.live1")!!.sendMessage(ChatMessageRequest("Ben", "Hello from before", "u2")).blockingFirst()
        chat = ChatsController.Chat.Public(services.create("powr.demo.live1")!!)

        val activity = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity::class.java).setup().get()
        val container = FrameLayout(activity).also(activity::setContentView)
        val liveChats = LiveChats.View.Impl(container)
        val holder = ActivityHolder.Impl(activity)
        LiveChatViewModelFactory.Impl(app.appComponent, holder).createLiveChat(chat).bind(liveChats.createLiveChatView())

        val list = container.findViewById<RecyclerView>(R.id.list)
        waitFor("the history") { rows(list) == listOf("Ben" to "Hello from before") }

        // The chat hears what is sent once its subscription is up: a moment passes, as for a viewer.
        repeat(50) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(20) }
        val input = container.findViewById<EditText>(R.id.input_field)
        val send = container.findViewById<View>(R.id.send_button)
        // An empty message or one over 140 characters can't be sent.
        assertFalse(send.isEnabled)
        input.setText("x".repeat(141))
        assertFalse(send.isEnabled)
        input.setText("Hi there")
        assertTrue(send.isEnabled)
        send.performClick()

        try { waitFor("the sent message back") { rows(list).size == 2 } } catch (e: AssertionError) {
            throw AssertionError("DIAG rows=" + rows(list) + " user=" + Session.getInstance().user?.id + " dev=" + Session.getInstance().deviceId + " input=" + input.text + " sendEnabled=" + send.isEnabled, e)
        }
        assertEquals("Anna B." to "Hi there", rows(list)[1])
        assertEquals("", input.text.toString())
    }
}
