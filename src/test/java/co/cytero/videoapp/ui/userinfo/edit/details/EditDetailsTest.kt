/*
 * Tests EditDetailsActivity and the route to it from EmailAuthActivity, with the Session set in
 * setUp to a signed-in user whose displayName is empty and whose first and last names are filled.
 * waitUntilFinishing lets server round trips complete by alternating main-looper idling with real
 * sleeps until the activity finishes or five seconds pass. It returns silently on timeout, so the
 * assertions after it report the failure.
 */
package co.cytero.videoapp.ui.userinfo.edit.details

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import co.cytero.core.api.model.User
import co.cytero.testing.StubServerRule
import co.cytero.videoapp.EmailAuthActivity
import co.cytero.videoapp.R
import co.cytero.videoapp.data.Session
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The profile form: a user without a display name is sent to it after sign-in, and gets one by sending names and gender. */
@RunWith(RobolectricTestRunner::class)
class EditDetailsTest {

    @get:Rule
    val backend = StubServerRule()

    @Before
    fun setUp() {
        // Each test starts from this user; the sign-in test replaces it with a guest before
        // signing in.
        Session.getInstance().user = user("""{"id": "u2", "displayName": "", "firstName": "Ben", "lastName": "Cole", "anonymous": false}""")
    }

    private fun user(json: String): User = Gson().fromJson(json, User::class.java)

    private fun waitUntilFinishing(activity: Activity) {
        val end = System.currentTimeMillis() + 5000
        // The looper idle runs posted UI work, and the real sleep gives background responses
        // wall-clock time to arrive, so neither step can be dropped.
        while (!activity.isFinishing && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    @Test
    fun signInWithoutADisplayNameGoesOnToTheForm() {
        Session.getInstance().user = user("""{"id": "guest-1", "anonymous": true}""")
        val screen = Robolectric.buildActivity(EmailAuthActivity::class.java).setup().get()
        screen.findViewById<EditText>(R.id.email).setText("ben@example.com")
        screen.findViewById<EditText>(R.id.password).setText("secret2")
        screen.findViewById<View>(R.id.sign_in_button).performClick()
        // A successful sign-in finishes the screen, after which the next started activity is read.
        waitUntilFinishing(screen)

        assertEquals(EditDetailsActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test
    fun savedDetailsGiveTheUserADisplayName() {
        // The form is prefilled from the Session user, so first_name shows that user's first name.
        val form = Robolectric.buildActivity(EditDetailsActivity::class.java).setup().get()
        assertEquals("Ben", form.findViewById<EditText>(R.id.first_name).text.toString())
        val save = form.findViewById<View>(R.id.save_button)
        val error = form.findViewById<TextView>(R.id.details_error)

        // Saving without a gender shows the validation message at once, with no wait.
        save.performClick()
        assertEquals("Fill in both names and choose a gender.", error.text.toString())

        form.findViewById<View>(R.id.gender_male).performClick()
        // With both names prefilled and a gender now chosen, saving goes to the server and then
        // finishes the form.
        save.performClick()
        waitUntilFinishing(form)
        assertEquals(Activity.RESULT_OK, shadowOf(form).resultCode)
        // The display name is the first name, then the last name's initial and a dot, as the
        // asserted value shows for this user.
        assertEquals("Ben C.", Session.getInstance().user.displayName)
        assertFalse(Session.getInstance().isAnonymous)
    }
}
