package co.cytero.videoapp.ui.userinfo.edit.details

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import co.cytero.core.CoreApplication
import co.cytero.core.api.model.User
import co.cytero.videoapp.R
import co.cytero.videoapp.data.Session
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stub.server.StubServer

/** The profile form: a signed-in user without a display name sends names and gender and gets a display name. */
@RunWith(RobolectricTestRunner::class)
class EditDetailsTest {

    private val server = StubServer.start()

    @Before
    fun setUp() {
        CoreApplication.config.apiBaseUrl = server.baseUrl()
        Session.getInstance().user = user("""{"id": "u2", "displayName": "", "firstName": "Ben", "lastName": "Cole", "anonymous": false}""")
    }

    @After
    fun stop() {
        server.stop()
        Session.getInstance().user = user("""{"id": "guest-1", "anonymous": true}""")
    }

    private fun user(json: String): User = Gson().fromJson(json, User::class.java)

    @Test
    fun savedDetailsGiveTheUserADisplayName() {
        val form = Robolectric.buildActivity(EditDetailsActivity::class.java).setup().get()
        assertEquals("Ben", form.findViewById<EditText>(R.id.first_name).text.toString())
        val save = form.findViewById<View>(R.id.save_button)
        val error = form.findViewById<TextView>(R.id.details_error)

        save.performClick()
        assertEquals("Fill in both names and choose a gender.", error.text.toString())

        form.findViewById<View>(R.id.gender_male).performClick()
        save.performClick()
        val end = System.currentTimeMillis() + 5000
        while (!form.isFinishing && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(Activity.RESULT_OK, shadowOf(form).resultCode)
        assertEquals("Ben C.", Session.getInstance().user.displayName)
        assertFalse(Session.getInstance().isAnonymous)
    }
}
