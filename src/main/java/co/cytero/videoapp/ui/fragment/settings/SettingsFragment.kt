package co.cytero.videoapp.ui.fragment.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import co.cytero.common.utils.Prefs
import co.cytero.extenstions.find
import co.cytero.videoapp.MainActivity
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.fragment.BaseActionBarFragment
import co.cytero.videoapp.ui.fragment.quality.QualityDialogFragment
import co.cytero.videoapp.ui.fragment.quality.QualityListener
import co.cytero.videoapp.ui.viewmodel.navigation.NavigationState

/**
 * The phone's settings page (SETTINGS) under the action bar: one row, the default video quality.
 * A tap opens the quality sheet, which saves the choice and tells this page.
 */
class SettingsFragment : BaseActionBarFragment(), QualityListener {

    private lateinit var qualityRow: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_settings, container, false).also { initViews(it) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        qualityRow = view.find(R.id.video_quality)
        qualityRow.setOnClickListener { QualityDialogFragment().show(childFragmentManager, QUALITY_SHEET) }
        onClick(Prefs.getInt(Prefs.Keys.DefaultVideoQuality, 0))
    }

    override fun onResume() {
        super.onResume()
        if (activity is MainActivity) {
            navigationViewModel.setState(NavigationState.SETTINGS)
        }
    }

    /** Shows [quality]: 0 as Auto, else the height. */
    override fun onClick(quality: Int) {
        qualityRow.text = getString(R.string.quality) + ": " +
            if (quality == 0) getString(R.string.auto) else getString(R.string.n_p, quality)
    }

    private companion object {
        const val QUALITY_SHEET = "quality_sheet"
    }
}
