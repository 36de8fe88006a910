package co.cytero.tvapp.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import co.cytero.core.ui.viewmodel.bundles.BundleArgs

/**
 * The purchase of the bundles a video or channel needs (T8), given its BundleArgs; the list and
 * the purchase come with the TV bundles issue. For now the page is empty.
 */
class BundlesActivity : FragmentActivity() {

    companion object {
        const val REQUEST_CODE = 101
        private const val EXTRA_ARGS = "args"

        private fun intent(context: Context, args: BundleArgs) =
            Intent(context, BundlesActivity::class.java).putExtra(EXTRA_ARGS, args)

        @JvmOverloads
        fun show(activity: Activity, args: BundleArgs, requestCode: Int = REQUEST_CODE) {
            activity.startActivityForResult(intent(activity, args), requestCode)
        }

        fun show(fragment: Fragment, args: BundleArgs) {
            fragment.startActivityForResult(intent(fragment.requireContext(), args), REQUEST_CODE)
        }
    }
}
