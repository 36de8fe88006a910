package co.cytero.videoapp.ui.viewmodel.playback.livechat

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.cytero.core.api.model.User
import co.cytero.core.data.chat.ChatMessageRequest
import co.cytero.testing.StubServerRule
import co.cytero.testing.shelf
import co.cytero.testing.waitFor
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.MainActivity
import co.cytero.videoapp.R
import co.cytero.videoapp.data.Session
import co.cytero.videoapp.ui.activity.PlaybackActivity
import co.cytero.videoapp.util.AppSettings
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/** A live event's chat in the player, over PubNub against the stub server, as the app's start sets it up. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h3000dp")
class LiveChatTest {

    @get:Rule
    val backend = StubServerRule()
    private val app = CyteroApplication.getInstance()
    private val controllers = mutableListOf<ActivityController<*>>()

    @After
    fun tearDown() {
        controllers.reversed().forEach { it.pause().stop().destroy() }
    }

    /**
     * The chat's rows as shown. With no picture decoded here the player does not know its size and
     * takes the whole height, so the list is laid out at the room a device's 16:9 player leaves.
     */
    private fun rows(list: RecyclerView) = (0 until list.apply {
        measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 480, 1000)
    }.childCount).map {
        val row = list.getChildAt(it)
        row.findViewById<TextView>(R.id.chatName).text.toString() to row.findViewById<TextView>(R.id.chatMessage).text.toString()
    }

    @Test
    fun liveEventShowsTheHistoryAndSendsAMessageThatComesBack() {
        Session.getInstance().user = Gson().fromJson("""{"id": "u1", "displayName": "Anna B.", "anonymous": false}""", User::class.java)
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().also { controllers += it }.get()
        val events = home.shelf("Live events")
        // The start has fetched the remote settings, which turn the chat on.
        app.appComponent.provideChatApiFactory().create("powr." + AppSettings.getMicrosite() + ".live2")!!
            .sendMessage(ChatMessageRequest("Ben", "Hello from before", "u2")).blockingFirst()

        // The row's second event, the Cup Final (live2).
        events.list.getChildAt(1).performClick()
        val started = shadowOf(home).nextStartedActivity
        assertEquals(PlaybackActivity::class.java.name, started.component!!.className)
        val player = Robolectric.buildActivity(PlaybackActivity::class.java, started).setup().also { controllers += it }.get()

        val container = player.findViewById<View>(R.id.live_chat_container)
        waitFor("the chat") { container.findViewById<View>(R.id.list) != null }
        waitFor("the history") { rows(container.findViewById(R.id.list)) == listOf("Ben" to "Hello from before") }
        val list = container.findViewById<RecyclerView>(R.id.list)

        // The chat hears what is sent once its subscription is up: a moment passes, as for a viewer.
        val settled = System.currentTimeMillis() + 1000
        waitFor("a moment") { System.currentTimeMillis() > settled }
        val input = container.findViewById<EditText>(R.id.input_field)
        val send = container.findViewById<View>(R.id.send_button)
        // An empty message or one over 140 characters can't be sent.
        assertFalse(send.isEnabled)
        input.setText("x".repeat(141))
        assertFalse(send.isEnabled)
        input.setText("Hi there")
        assertTrue(send.isEnabled)
        send.performClick()

        waitFor("the sent message back") { rows(list).size == 2 }
        assertEquals("Anna B." to "Hi there", rows(list)[1])
        assertEquals("", input.text.toString())
    }
}
