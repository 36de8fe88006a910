/*
 * Builds SubscriptionsActivity on its own with a Session user, waits for the server's bundles to
 * fill the list and drives the buy button. open returns the activity together with the row views
 * captured once the list has children, so the rows reflect only what was laid out at that moment.
 * One test follows a signed-in buy through the confirmation to its not-completed status and checks
 * that no OK result is set. The other shows that a guest's buy starts sign-in with the skip option
 * instead of adding the confirmation fragment.
 */
package co.cytero.videoapp.ui.fragment.subscriptions

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.cytero.core.api.model.User
import co.cytero.testing.StubServerRule
import co.cytero.testing.waitFor
import co.cytero.videoapp.EmailAuthActivity
import co.cytero.videoapp.R
import co.cytero.videoapp.SubscriptionsActivity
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
import org.robolectric.annotation.Config

/** The subscriptions list of the stub server's bundles; the store stand-in leaves a purchase unpaid. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h1600dp")
class SubscriptionsTest {

    @get:Rule
    val backend = StubServerRule()

    private fun user(json: String): User = Gson().fromJson(json, User::class.java)

    /** Opens the list for [json]'s user and returns the rows once shown. */
    private fun open(json: String): Pair<SubscriptionsActivity, List<View>> {
        Session.getInstance().user = user(json)
        // setup takes the activity through create, start and resume before get returns it.
        val activity = Robolectric.buildActivity(SubscriptionsActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.subscriptionsRecyclerView)
        waitFor("the bundles") { list.childCount > 0 }
        // The rows are a snapshot taken the first time the list has any children.
        return activity to (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * An extension so that each row can read its own child TextView by id.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun listShowsTheBundlesAndABuyStaysUnpaid() {
        val (activity, rows) = open("""{"id": "u1", "anonymous": false}""")
        assertEquals("Cytero subscriptions", activity.findViewById<TextView>(R.id.fragmentTitleView).text.toString())
        // Products show only for a video; the rest of the store is offered.
        assertEquals(listOf("Premium", "Movies", "Rent for 48 hours"), rows.map { it.text(R.id.subscription_title) })
        // Prices are compared as the text shown, here the first bundle's.
        assertEquals("4.99", rows[0].text(R.id.subscription_price))

        rows[0].findViewById<View>(R.id.subscription_buy).performClick()
        // Idling lets the confirmation appear before its button is looked up on the activity.
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<View>(R.id.confirm_buy).performClick()
        val status = activity.findViewById<TextView>(R.id.confirm_status)
        // The status is filled in once the purchase attempt returns, and stays empty while it is
        // pending.
        waitFor("the purchase's outcome") { status.text.isNotEmpty() }
        assertEquals("The purchase was not completed.", status.text.toString())
        // Checks only that the result is not RESULT_OK, so any other code passes.
        assertTrue(shadowOf(activity).resultCode != Activity.RESULT_OK)
    }

    @Test
    fun guestIsSentToSignInFirstWithSkipAllowed() {
        val (activity, rows) = open(GUEST)
        rows[0].findViewById<View>(R.id.subscription_buy).performClick()

        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(EmailAuthActivity::class.java.name, started.intent.component!!.className)
        // The false default means a missing extra fails the check.
        assertTrue(started.intent.getBooleanExtra(EmailAuthActivity.EXTRA_SHOW_SKIP_BUTTON, false))
        // No confirmation fragment may be added for a guest.
        assertEquals(null, activity.supportFragmentManager.fragments.firstOrNull { it is ConfirmSubscriptionFragment })
    }

    private companion object {
        const val GUEST = """{"id": "guest-1", "anonymous": true}"""
    }
}
