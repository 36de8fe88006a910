/*
 * Runs the EPG screen as one page of a leanback browse screen. The view is inflated from a layout.
 * onViewCreated then builds an EpgSource for the EPG id in the arguments, a view-model factory
 * wired with app-level dependencies, and the root EpgRoot view model that drives the page. The
 * root is held as a Disposable and disposed in onDestroyView, so each new view gets a fresh tree.
 */
package co.cytero.tvapp.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.fragment.app.Fragment
import androidx.leanback.app.BrowseSupportFragment
import co.cytero.core.util.FragmentHolder
import co.cytero.tvapp.ui.viewmodel.epg.EpgRoot
import co.cytero.tvapp.ui.viewmodel.epg.EpgViewModelFactory
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.R
import io.reactivex.disposables.Disposable

/** The EPG page of the TV home for one EPG id: left menu, channel guide and live player. */
class EpgFragment : Fragment(), BrowseSupportFragment.MainFragmentAdapterProvider {

    /**
     * Given to the parent browse screen through getMainFragmentAdapter, and also passed to the
     * root view.
     */
    private val mainFragmentAdapter = BrowseSupportFragment.MainFragmentAdapter(this)
    /**
     * One holder shared by the factory and the root view model, so every view model built here
     * sees the same fragment callbacks.
     */
    private val fragmentHolder = FragmentHolder.Impl(this)
    private var root: Disposable? = null

    override fun getMainFragmentAdapter() = mainFragmentAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.tv_fragment_epg, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val deps = CyteroApplication.getInstance().appComponent
        // The id is put there by newInstance; a fragment created without it throws on the non-null
        // assertion.
        val epgSource = deps.provideEpgSourceFactory().create(requireArguments().getString(EPG_ID)!!)
        val factory = EpgViewModelFactory.Impl(
            fragmentHolder, epgSource, deps.provideSchedulersSet(), deps.provideChannelsViewDataConverter(),
            deps.providePlayUrlProvider(), deps.provideLocalVideoPlayer(), deps.provideMediaSourceFactory(),
            deps.provideEpgHistory(), deps.provideEpgAnalyticsService(), deps.provideBundleTvDelegate()
        )
        // The cast requires the layout's root to be a MotionLayout; the browse fragment is null
        // when the parent is not a BrowseSupportFragment.
        root = EpgRoot.ViewModel.Impl(
            EpgRoot.View.Impl(view as MotionLayout, fragmentHolder, parentFragment as? BrowseSupportFragment, mainFragmentAdapter),
            fragmentHolder, factory, epgSource, deps.provideScreenAnalytics(), deps.provideSchedulersSet()
        )
    }

    override fun onDestroyView() {
        // Disposing before the view is destroyed stops the root's subscriptions from reaching a
        // dead view.
        root?.dispose()
        root = null
        super.onDestroyView()
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the request and result codes are passed on; the data intent is not.
        fragmentHolder.onActivityResult(requestCode, resultCode)
    }

    companion object {
        private const val EPG_ID = "epgId"

        fun newInstance(epgId: String) = EpgFragment().apply {
            arguments = Bundle().apply { putString(EPG_ID, epgId) }
        }
    }
}
