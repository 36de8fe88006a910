/*
 * Shows a read-only settings page inside a leanback browse screen. onCreateView builds a vertical
 * list of text lines from the app config and the stored default quality. onViewCreated tells the
 * host both that the view exists and that its data is ready, since this page loads nothing later.
 */
package co.cytero.tvapp.ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.leanback.app.BrowseSupportFragment
import co.cytero.common.utils.Prefs
import co.cytero.core.CoreApplication
import co.cytero.videoapp.R

/** The settings page of the TV home: the app's version and the default video quality. */
class SettingsFragment : Fragment(), BrowseSupportFragment.MainFragmentAdapterProvider {

    private val mainFragmentAdapter = BrowseSupportFragment.MainFragmentAdapter(this)

    override fun getMainFragmentAdapter() = mainFragmentAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // A stored 0, also the value used when nothing is stored, shows as auto; any other value
        // is formatted through the n_p string.
        val quality = Prefs.getInt(Prefs.Keys.DefaultVideoQuality, 0)
        val lines = listOf(
            getString(R.string.version, CoreApplication.config.versionName),
            getString(R.string.quality) + ": " +
                if (quality == 0) getString(R.string.auto) else getString(R.string.n_p, quality)
        )
        return LinearLayout(inflater.context).apply {
            orientation = LinearLayout.VERTICAL
            // Padding is in pixels on every side; the text size set below is in sp.
            setPadding(PADDING, PADDING, PADDING, PADDING)
            lines.forEach { line -> addView(TextView(context).apply { text = line; textSize = TEXT_SIZE }) }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a host, neither notification is sent.
        mainFragmentAdapter.fragmentHost?.run {
            notifyViewCreated(mainFragmentAdapter)
            notifyDataReady(mainFragmentAdapter)
        }
    }

    companion object {
        private const val PADDING = 48
        private const val TEXT_SIZE = 20f

        fun newInstance() = SettingsFragment()
    }
}
