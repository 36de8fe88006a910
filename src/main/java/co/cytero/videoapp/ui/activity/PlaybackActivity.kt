/*
 * Hosts a RootPlayback view model built by PlaybackViewModelFactory over an ActivityHolder, and
 * passes each configuration change on to that holder. The view handed to the factory turns the
 * model's requests for sign-in, the funnel or bundles into activities started for a result.
 * onActivityResult then either retries the current video through the app's playback queue
 * controller or closes the screen. The view model is disposed in onDestroy.
 */
package co.cytero.videoapp.ui.activity

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity

import co.cytero.core.ui.viewmodel.bundles.BundleArgs
import co.cytero.core.util.ActivityHolder
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.EmailAuthActivity
import co.cytero.videoapp.MainActivity
import co.cytero.videoapp.R
import co.cytero.videoapp.SubscriptionsActivity
import co.cytero.videoapp.ui.viewmodel.playback.PlaybackArgs
import co.cytero.videoapp.ui.viewmodel.playback.PlaybackViewModelFactory
import co.cytero.videoapp.ui.viewmodel.playback.RootPlayback

/**
 * The phone's playback screen, which the background playback notification opens. It plays the
 * PlaybackArgs of its intent (MainActivity.EXTRA_PLAYBACK_ARGS); without them, what is already
 * playing.
 */
class PlaybackActivity : AppCompatActivity() {

    /**
     * Set in onCreate; onConfigurationChanged relies on onCreate having run first.
     */
    private lateinit var activityHolder: ActivityHolder.Impl
    private var root: RootPlayback.ViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_playback)
        activityHolder = ActivityHolder.Impl(this)
        val factory = PlaybackViewModelFactory.Impl(activityHolder, CyteroApplication.getInstance().appComponent)
        // Recreated after the process was kept, the queue still holds the video: it is not restarted.
        val args = if (savedInstanceState == null) intent.getParcelableExtra<PlaybackArgs>(MainActivity.EXTRA_PLAYBACK_ARGS) else null
        // The funnel and bundle screens both report back under REQUEST_PURCHASE, so
        // onActivityResult handles them alike; the funnel is opened with no bundle args.
        root = factory.createRoot(object : RootPlayback.View.Impl(findViewById<ViewGroup>(R.id.playback_root)) {
            override fun showFunnelScreen() = SubscriptionsActivity.show(this@PlaybackActivity, null, REQUEST_PURCHASE)

            override fun showBundlesScreen(args: BundleArgs) = SubscriptionsActivity.show(this@PlaybackActivity, args, REQUEST_PURCHASE)

            override fun showLoginScreen() = startActivityForResult(
                Intent(this@PlaybackActivity, EmailAuthActivity::class.java).putExtra(EmailAuthActivity.EXTRA_FROM, FROM_PLAYBACK),
                REQUEST_LOGIN
            )
        }, args)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        activityHolder.onConfigurationChanged(newConfig)
    }

    /** After a sign-in or a purchase the video is asked for again; else the screen closes. */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results for any other request code are ignored and leave the screen open.
        if (requestCode != REQUEST_LOGIN && requestCode != REQUEST_PURCHASE) return
        if (resultCode == RESULT_OK) {
            // Only RESULT_OK counts as success; a sign-in closed with back comes back as
            // RESULT_CANCELED and ends playback.
            CyteroApplication.getInstance().appComponent.providePlaybackQueueController().retryCurrentVideo()
        } else {
            finish()
        }
    }

    override fun onDestroy() {
        // Disposed before super.onDestroy and then cleared, so a second call does nothing.
        root?.dispose()
        root = null
        super.onDestroy()
    }

    private companion object {
        /**
         * Distinct codes let onActivityResult tell this activity's own requests apart from any
         * others.
         */
        const val REQUEST_LOGIN = 1101
        const val REQUEST_PURCHASE = 1102
        const val FROM_PLAYBACK = "from_playback"
    }
}
