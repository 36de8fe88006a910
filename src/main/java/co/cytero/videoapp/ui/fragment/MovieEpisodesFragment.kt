/*
 * Shows a series' episodes grouped by season. It loads episode arrays from the data repository on
 * the io scheduler and keeps the result in allEpisodes, so later view recreations render from
 * memory without a new request. It then builds one hidden tab per season, reveals the seasons that
 * have episodes and selects the first of them. Changing the checked tab swaps the list adapter.
 * Tapping an item publishes a selection to the activity-scoped SelectionViewModel, and the
 * more-actions button opens a context menu through MenuRouter.
 */
package co.cytero.videoapp.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.cytero.common.cache.ICacheRepository
import co.cytero.common.data.IDataRepository
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.SeriesSeason
import co.cytero.core.api.model.VideoItem
import co.cytero.core.util.DPLog
import co.cytero.extenstions.setVisible
import co.cytero.videoapp.R
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.ui.adapter.BaseExtraAdapter
import co.cytero.videoapp.ui.adapter.ExtraViewHolder
import co.cytero.videoapp.ui.base.BaseFragment
import co.cytero.videoapp.ui.util.AlertHelper
import co.cytero.videoapp.ui.view.TabSelector
import co.cytero.videoapp.ui.viewmodel.contextmenu.ContextVideoItem
import co.cytero.videoapp.ui.viewmodel.contextmenu.MenuRouter
import co.cytero.videoapp.ui.viewmodel.movieinfo.SelectedItem
import co.cytero.videoapp.ui.viewmodel.movieinfo.SelectionViewModel
import co.cytero.videoapp.util.AppSettings
import co.cytero.videoapp.util.NonFatalException

import com.google.firebase.crashlytics.FirebaseCrashlytics

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

class MovieEpisodesFragment : BaseFragment() {
    @Inject lateinit var mDataRepository: IDataRepository
    @Inject lateinit var cacheRepository: ICacheRepository
    @Inject lateinit var menuRouter: MenuRouter

    private lateinit var series: VideoItem
    /**
     * The outer index is the season position and the inner array holds that season's episodes.
     * This stays null until the first successful load, and as a fragment field it outlives the
     * view.
     */
    private var allEpisodes: Array<Array<VideoItem>>? = null
    /**
     * Created per view in onCreateView, then disposed and set to null in onDestroyView, so a
     * pending request in requestEpisodes is cut off when the view goes away.
     */
    private var compositeDisposable: CompositeDisposable? = null
    private lateinit var mSeasons: TabSelector
    private lateinit var mList: RecyclerView
    private lateinit var mProgress: View
    private lateinit var mSelectionViewModel: SelectionViewModel
    private lateinit var mChannel: Channel

    override fun getLoadingProgressView(): View {
        return mProgress
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_movie_episodes, container, false)
        mSeasons = root.findViewById(R.id.seasons)
        mProgress = root.findViewById(R.id.progress)
        // The arguments must have been set by newInstance; without them these lines throw.
        series = arguments!!.getSerializable(ARG_SERIES) as VideoItem
        mChannel = arguments!!.getSerializable(ARG_CHANNEL) as Channel
        (activity?.application as CyteroApplication).appComponent.inject(this)
        // Scoped to the activity, so selections made here are visible to other users of the same
        // activity's SelectionViewModel.
        mSelectionViewModel = ViewModelProviders.of(activity!!).get(SelectionViewModel::class.java)
        mList = root.findViewById(R.id.list)
        mList.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        compositeDisposable = CompositeDisposable()
        return root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Set before renderEpisodes runs, so the tab selection made there can reach showEpisodes.
        mSeasons.setOnCheckedChangeListener { _, checkedId ->
            showEpisodes(checkedId)
        }
        // A result cached from an earlier view is reused instead of requesting it again.
        if (allEpisodes == null) {
            requestEpisodes()
        } else {
            renderEpisodes()
            hideLoadingProgress()
        }
    }

    override fun onDestroyView() {
        if (compositeDisposable?.isDisposed != true) {
            compositeDisposable?.dispose()
        }
        compositeDisposable = null
        super.onDestroyView()
    }

    private fun requestEpisodes() {
        showLoadingProgress()
        // No request is made while detached from an activity.
        if (activity == null) return

        compositeDisposable?.add(mDataRepository.getSeriesEpisodes(series.uid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ episodes ->
                    hideLoadingProgress()
                    // The result is stored even when the fragment is not added, so the next
                    // onActivityCreated renders it from memory.
                    allEpisodes = episodes
                    if (isAdded) {
                        renderEpisodes()
                    }
                }, { e ->
                    hideLoadingProgress()
                    // On failure allEpisodes stays null, so the next view creation requests the
                    // episodes again.
                    AlertHelper.toast(activity, R.string.error_request_failed)
                    DPLog.e(e)
                })
        )
    }

    private fun renderEpisodes() {
        // Tabs are the radio group's children, and child j corresponds to season j.
        val radioGroup = mSeasons.getChildAt(0) as ViewGroup
        val availableSeasonsCount = allEpisodes?.size ?: 0

        val layoutInflater = LayoutInflater.from(activity)

        val arguments = this.arguments
        val seasons = arguments?.getParcelableArrayList<SeriesSeason>(ARG_SEASONS) ?: ArrayList()
        for (j in 0 until availableSeasonsCount) {
            // Existing tabs are kept. For example, with 3 tabs and 4 seasons only index 3 is
            // added.
            if (radioGroup.childCount > j) {
                continue // we already have the tab
            }

            // A missing entry or a null title falls back to the season_format string with j+1.
            // Only a missing entry, meaning the seasons list is shorter than allEpisodes, is
            // reported to Crashlytics as non-fatal.
            var seasonTitle: String =
                    if (seasons.size > j && seasons[j].title != null) {
                        seasons[j].title!!
                    }
                    else {
                        if (seasons.size <= j) {
                            val message =
                                    "Could not find season with id $j for the series: " +
                                    "id = ${series.uid}, title = ${series.title}"
                            FirebaseCrashlytics.getInstance()
                                .recordException(NonFatalException(message))
                        }
                        ""
                    }
            if (seasonTitle.isEmpty()) {
                seasonTitle = getString(R.string.season_format, j + 1)
            }

            // showEpisodes treats checkedId as a season index, so the j passed here lines tabs up
            // with the rows of allEpisodes. New tabs start hidden.
            mSeasons.addTab(layoutInflater, seasonTitle, j, false)
            radioGroup.getChildAt(j).visibility = View.GONE
        }
        if (allEpisodes != null) {
            var selected = false
            val seasonsEpisodes = allEpisodes!!
            var i = 0
            val size = seasonsEpisodes.size
            // Reveals every season that has episodes and selects the first of them. For example,
            // sizes [0,5,3] show tabs 1 and 2 and select 1. If all are empty, nothing is selected.
            while (i < size) {
                val seasonEpisodes = seasonsEpisodes[i]
                if (!seasonEpisodes.isEmpty()) {
                    radioGroup.getChildAt(i).visibility = View.VISIBLE
                    if (!selected) {
                        mSeasons.selectTab(i)
                        selected = true
                    }
                }
                i++
            }
        }
    }

    private fun showEpisodes(season: Int) {
        // Ids at or above the size are ignored. A negative id passes this check, but indexing then
        // throws inside the try and leaves the list without an adapter.
        if (allEpisodes != null && season < allEpisodes!!.size) {
            try {
                mList.adapter = EpisodesAdapter(allEpisodes!![season])
            } catch (e: Exception) {
                mList.adapter = null
            }

        }
    }

    /**
     * An inner class, so bindings can reach the series, channel and injected router. activity!!
     * requires the fragment to be attached when the adapter is built.
     */
    private inner class EpisodesAdapter(videos: Array<VideoItem>) : BaseExtraAdapter(activity!!, videos) {
        override fun onBindViewHolder(holder: ExtraViewHolder, position: Int) {
            super.onBindViewHolder(holder, position)
            // Listeners are reset on every bind because holders are recycled, and each click uses
            // the position of the latest bind.
            holder.itemView.setOnClickListener {
                // Passes the whole season array with the position and the series, so the selection
                // carries its season context.
                mSelectionViewModel.selectItem(SelectedItem.selectEpisode(videos, position, series))
            }
            // The setting is checked on every bind, so the button follows its current value.
            holder.moreActions.setVisible(AppSettings.isVideoInfoEnabled())
            holder.moreActions.setOnClickListener {
                menuRouter.showMenu(ContextVideoItem(mChannel, videos[position]))
            }
        }
    }

    companion object {
        private const val ARG_SERIES = "series"
        private const val ARG_CHANNEL = "channel"
        private const val ARG_SEASONS = "seasons"

        /**
         * renderEpisodes reads the seasons by the same index as the episode arrays, so their order
         * must match. They are copied into an ArrayList to store them in the Bundle.
         */
        fun newInstance(series: VideoItem, channel: Channel, seasons: Array<SeriesSeason>): MovieEpisodesFragment {
            val arguments = Bundle()
            arguments.putSerializable(ARG_SERIES, series)
            arguments.putSerializable(ARG_CHANNEL, channel)
            arguments.putParcelableArrayList(ARG_SEASONS, ArrayList(seasons.asList()))

            val fragment = MovieEpisodesFragment()
            fragment.arguments = arguments
            return fragment
        }
    }
}
