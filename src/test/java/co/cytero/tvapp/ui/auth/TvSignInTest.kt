/*
 * Exercises TV sign-in end to end. MainRouterTVImpl launches SignInActivity for a result with a
 * request code. The test builds that activity from the launched intent and submits e-mail and
 * password twice. A wrong password must leave the screen open with the error shown and the session
 * still a guest. The right password must finish the screen with RESULT_OK and put user u1 in the
 * Session singleton, which setUp resets to a guest before every test because it outlives single
 * tests.
 */
package co.cytero.tvapp.ui.auth

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import co.cytero.core.api.model.User
import co.cytero.testing.StubServerRule
import co.cytero.testing.waitFor
import co.cytero.videoapp.R
import co.cytero.videoapp.data.Session
import co.cytero.videoapp.ui.MainRouterTVImpl
import com.google.gson.Gson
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
import org.robolectric.annotation.Config

/** The TV sign-in screen the home's router opens, against the stub server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
class TvSignInTest {

    @get:Rule
    val backend = StubServerRule()

    @Before
    fun setUp() {
        Session.getInstance().user = GUEST
    }

    @Test
    fun wrongPasswordShowsTheErrorAndTheRightOneSignsIn() {
        val home = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Only the request code, 1098, is checked by the test; it must come back unchanged on the
        // started intent.
        MainRouterTVImpl(home).showAuthScreen("browse", false, 1098)
        // This takes the launch queued by showAuthScreen; it would be null had the router started
        // nothing for a result.
        val started = shadowOf(home).nextStartedActivityForResult
        assertEquals(1098, started.requestCode)
        val screen = Robolectric.buildActivity(SignInActivity::class.java, started.intent).setup().get()

        // Both fields are set on every attempt, so the second try does not rely on what the first
        // left behind.
        fun signIn(password: String) {
            screen.findViewById<EditText>(R.id.email).setText("anna@example.com")
            screen.findViewById<EditText>(R.id.password).setText(password)
            screen.findViewById<View>(R.id.sign_in_button).performClick()
        }
        signIn("wrong")
        val error = screen.findViewById<TextView>(R.id.sign_in_error)
        // The error appears only after the stub server answers, hence the wait.
        waitFor("the error") { error.visibility == View.VISIBLE }
        assertEquals("Wrong e-mail or password.", error.text.toString())
        // A failed attempt keeps the screen open and the session anonymous.
        assertFalse(screen.isFinishing)
        assertTrue(Session.getInstance().isAnonymous)

        signIn("secret1")
        // Finishing is the signal that sign-in succeeded.
        waitFor("the sign-in") { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals("u1", Session.getInstance().userId)
        assertFalse(Session.getInstance().isAnonymous)
    }

    private companion object {
        /**
         * Parsed once per class from JSON; setUp assigns this same object before each test.
         */
        val GUEST: User = Gson().fromJson("""{"id": "guest-1", "anonymous": true}""", User::class.java)
    }
}
