/*
 * Opens MainActivity with an intent whose contentType and epgId extras lead to the EPG, then
 * drives EpgFragment's list, its subscription routing and the navigation state. openGuide sets a
 * guest user, builds the activity with that intent and waits for five rows. epg, list and rows
 * look the fragment up by tag on every call, so they follow a fragment recreated by a
 * configuration change. choosePaidChannel finds the row by its title prefix and returns the
 * recorded start-for-result, so a test can answer it with receiveResult.
 */
package co.cytero.videoapp.ui.fragment.epg

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import co.cytero.core.api.model.User
import co.cytero.core.data.entity.BundleId
import co.cytero.core.ui.viewmodel.bundles.BundleArgs
import co.cytero.testing.StubServerRule
import co.cytero.testing.waitFor
import co.cytero.videoapp.MainActivity
import co.cytero.videoapp.R
import co.cytero.videoapp.SubscriptionsActivity
import co.cytero.videoapp.data.Session
import co.cytero.videoapp.ui.viewmodel.navigation.NavigationState
import co.cytero.videoapp.ui.viewmodel.navigation.NavigationViewModel
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowActivity

/** The phone EPG against the stub backend: the guide, a free channel played, a paid one routed to its bundles and back, the action bar's state. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h3000dp")
class PhoneEpgTest {

    @get:Rule
    val backend = StubServerRule()
    private lateinit var controller: ActivityController<MainActivity>

    @After
    fun tearDown() {
        controller.pause().stop().destroy()
    }

    private val activity get() = controller.get()
    /**
     * Looked up by EpgFragment.TAG on each call; the cast throws if no fragment has that tag.
     */
    private fun epg() = activity.supportFragmentManager.findFragmentByTag(EpgFragment.TAG) as EpgFragment
    private fun list() = epg().requireView().findViewById<RecyclerView>(R.id.epg_list)
    /**
     * Every row is cast to TextView, headers included: the first row is the group header and the
     * channel rows follow it.
     */
    private fun rows() = (0 until list().childCount).map { (list().getChildAt(it) as TextView).text.toString() }

    private fun openGuide() {
        Session.getInstance().user = Gson().fromJson("""{"id": "guest-1", "anonymous": true}""", User::class.java)
        val link = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("contentType", "epg").putExtra("epgId", "epg1")
        controller = Robolectric.buildActivity(MainActivity::class.java, link).setup()
        // Five rows is the full guide this server returns; waiting for the count keeps the index
        // lookups below stable.
        waitFor("the guide") { rows().size == 5 }
    }

    /** Chooses the paid channel and returns the subscriptions screen it asks for. */
    private fun choosePaidChannel(): ShadowActivity.IntentForResult {
        // If no row matches, indexOfFirst gives -1, getChildAt(-1) returns null, and the click
        // then fails with an NPE.
        list().getChildAt(rows().indexOfFirst { it.startsWith("Premium News") }).performClick()
        // peek leaves the record in place so the following next call can take it.
        waitFor("the subscriptions screen") { shadowOf(activity).peekNextStartedActivityForResult() != null }
        return shadowOf(activity).nextStartedActivityForResult
    }

    @Test
    fun guideShowsPlaysAFreeChannelAndRoutesAPaidOneToItsBundles() {
        // The News group lists its channels with the programme on now; the first channel (free) plays.
        openGuide()
        assertEquals("News", rows()[0])
        // A channel row joins the channel name and the programme on now with " · ".
        assertEquals(true, rows()[1].startsWith("News 24 · "))
        // blockingFirst reads one value on each poll, and toNullable allows for no video yet.
        waitFor("the free channel") { epg().presenter.localPlaybackController.currentVideo.blockingFirst().toNullable()?.id?.id == "lc1" }

        // The paid channel leads to the subscriptions screen for its bundle.
        val subscriptions = choosePaidChannel()
        assertEquals(SubscriptionsActivity::class.java.name, subscriptions.intent.component!!.className)
        assertEquals(MainActivity.REQUEST_EPG_BUNDLES, subscriptions.requestCode)
        // The intent carries exactly one bundle id, the paid channel's bundle.
        assertEquals(listOf(BundleId("b-premium")), subscriptions.intent.getParcelableExtra<BundleArgs>("bundle_args")!!.bundleIds)

        // Coming back without a purchase (1097) tells that the channel needs a subscription.
        shadowOf(activity).receiveResult(subscriptions.intent, Activity.RESULT_CANCELED, null)
        // Found once and reused through the wait, which holds as long as the fragment's view is
        // not recreated.
        val error = epg().requireView().findViewById<TextView>(R.id.epg_error)
        waitFor("the subscription message") { error.visibility == View.VISIBLE }
        assertEquals(activity.getString(R.string.subscriptions_for_channel_title), error.text.toString())

        // The action bar follows the guide's orientation.
        val bar = { ViewModelProvider(controller.get()).get(NavigationViewModel::class.java).getCurrentState().value }
        // bar is a lambda so that each call reads the view model from the current controller's
        // activity, which matters after the configuration change recreates it.
        assertEquals(NavigationState.EPG_PORTRAIT, bar())
        // "+land" adds landscape to the current qualifiers, and configurationChange then applies
        // it to the running activity.
        RuntimeEnvironment.setQualifiers("+land")
        controller.configurationChange()
        waitFor("the landscape bar") { bar() == NavigationState.EPG_LANDSCAPE }
    }

    @Test
    fun aBoughtChannelShowsNoSubscriptionMessageWhenTheGuideIsShownAgain() {
        openGuide()
        // Answers the same request with RESULT_OK, then runs a pause-stop-start-resume cycle so
        // the guide is shown again.
        shadowOf(activity).receiveResult(choosePaidChannel().intent, Activity.RESULT_OK, null)
        controller.pause().stop().start().resume()
        // assertNotEquals VISIBLE accepts either GONE or INVISIBLE.
        assertNotEquals(View.VISIBLE, epg().requireView().findViewById<View>(R.id.epg_error).visibility)
    }
}
