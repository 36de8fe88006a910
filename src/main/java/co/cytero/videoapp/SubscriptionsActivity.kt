/*
 * Shows a subscriptions list in R.id.subscriptions_container and stacks confirm screens over it;
 * other screens start it through show, for a result.
 */
package co.cytero.videoapp

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import co.cytero.core.ui.viewmodel.bundles.BundleArgs
import co.cytero.videoapp.ui.fragment.subscriptions.ConfirmSubscriptionFragment
import co.cytero.videoapp.ui.fragment.subscriptions.SubscriptionsFragment

/** The phone's subscriptions list for the BundleArgs it is given (all bundles without), and its confirm screen. */
class SubscriptionsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscriptions)
        // Only on first creation; after recreation the fragment manager restores the fragment
        // already added instead of adding a second.
        if (savedInstanceState == null) {
            val fragment = SubscriptionsFragment().apply {
                // getParcelableExtra returns null when the extra is absent.
                bundleArgs = intent.getParcelableExtra(EXTRA_ARGS)
                from = intent.getStringExtra(EXTRA_FROM)
                // from is also put in the fragment's arguments, under KEY_FROM.
                arguments = Bundle().apply { putString(SubscriptionsFragment.KEY_FROM, from) }
            }
            supportFragmentManager.beginTransaction().add(R.id.subscriptions_container, fragment).commit()
        }
    }

    fun showConfirmSubscriptionScreen(fragment: ConfirmSubscriptionFragment, isAllAnim: Boolean) {
        // Same animations as the home's confirm screen; back removes the confirm screen and shows
        // the list again.
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(if (isAllAnim) android.R.anim.fade_in else 0, 0, 0, android.R.anim.fade_out)
            .add(R.id.subscriptions_container, fragment)
            .addToBackStack(null)
            .commit()
    }

    companion object {
        private const val EXTRA_ARGS = "bundle_args"
        private const val EXTRA_FROM = "extra_from"

        /**
         * The result comes back to the calling activity's onActivityResult with requestCode; a
         * null args or from is put as a null extra.
         */
        fun show(activity: Activity, args: BundleArgs?, requestCode: Int, from: String? = null) {
            activity.startActivityForResult(Intent(activity, SubscriptionsActivity::class.java)
                .putExtra(EXTRA_ARGS, args).putExtra(EXTRA_FROM, from), requestCode)
        }
    }
}
