package co.cytero.videoapp.ui.base

import android.content.res.Configuration
import android.view.View
import androidx.fragment.app.Fragment

/**
 * A fragment with an optional loading progress view, and told when it becomes visible or goes
 * out of sight: resumed and not hidden.
 */
abstract class BaseFragment : Fragment() {

    open fun getLoadingProgressView(): View? = null

    fun showLoadingProgress() {
        getLoadingProgressView()?.visibility = View.VISIBLE
    }

    fun hideLoadingProgress() {
        getLoadingProgressView()?.visibility = View.GONE
    }

    open fun onVisibilityChanged(isVisible: Boolean) {}

    fun isLandscape(): Boolean = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    override fun onResume() {
        super.onResume()
        if (!isHidden) onVisibilityChanged(true)
    }

    override fun onPause() {
        if (!isHidden) onVisibilityChanged(false)
        super.onPause()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (isResumed) onVisibilityChanged(!hidden)
    }
}
