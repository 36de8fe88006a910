/*
 * Shows one category's page. onViewCreated combines the view model's cached page with the
 * session's authorisation state and rebuilds the rows on each change. showContent turns the page
 * into binders (a featured carousel, then one ChannelBinder per channel) inside a new
 * VideoGroupAdapter, with this fragment serving as the rows' InnerDiscoveryCallbacks. Each shelf's
 * videos come from the repository per row, and clicks report positions that are looked up through
 * binders in that shelf's latest items. Subscriptions and the adapter are released in
 * onDestroyView.
 */
package co.cytero.videoapp.ui.fragment.discover

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.cytero.common.data.IDataRepository
import co.cytero.core.api.model.CategoryContent
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.FeaturedVideoItem
import co.cytero.core.api.model.Playlist
import co.cytero.core.api.model.VideoItem
import co.cytero.core.data.auth.SessionTypeSource
import co.cytero.core.data.watchlater.WatchLaterSource
import co.cytero.core.util.DPLog
import co.cytero.extenstions.find
import co.cytero.extenstions.setVisible
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.MainActivity
import co.cytero.videoapp.R
import co.cytero.videoapp.repositories.progress.IHistoryProgressRepository
import co.cytero.videoapp.ui.fragment.BaseActionBarFragment
import co.cytero.videoapp.ui.viewmodel.contextmenu.ContextVideoItem
import co.cytero.videoapp.ui.viewmodel.contextmenu.MenuRouter
import co.cytero.videoapp.ui.viewmodel.navigation.NavigationState
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * The phone's home: the shelves of a category (its featured videos and its channels' rows) under
 * the action bar. A video opens its details (movies, series) or plays; "more" opens its menu.
 */
class DiscoverFragment : BaseActionBarFragment(), InnerDiscoveryCallbacks {

    @Inject lateinit var mDataRepository: IDataRepository
    @Inject lateinit var discoverViewModelFactory: DiscoverViewModelFactory
    @Inject lateinit var menuRouter: MenuRouter
    @Inject lateinit var watchLaterSource: WatchLaterSource
    @Inject lateinit var sessionSource: SessionTypeSource
    @Inject lateinit var historyProgressRepository: IHistoryProgressRepository

    private lateinit var list: RecyclerView
    private lateinit var progress: View
    private var adapter: VideoGroupAdapter? = null
    private var binders: List<VideoGroupBinder> = emptyList()
    private val disposables = CompositeDisposable()

    private val mainActivity get() = activity as? MainActivity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CyteroApplication.getInstance().appComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_discover, container, false).also { initViews(it) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        list = view.find(R.id.list)
        list.layoutManager = LinearLayoutManager(view.context)
        progress = view.find(R.id.progress)
        // The !! throws if the argument is absent; newInstance always sets it.
        val categoryId = requireArguments().getString(ARG_CATEGORY_ID)!!
        val viewModel = ViewModelProvider(this, discoverViewModelFactory)[DiscoverViewModel::class.java]
        // The rows of the signed-in user (watch later, continue watching) show only while signed in.
        disposables.add(Observable.combineLatest(
            viewModel.content(categoryId).toObservable(),
            sessionSource.sessionType.map { it.isAuthorized }.distinctUntilChanged(),
            { content: CategoryContent, authorized: Boolean -> content to authorized })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ (content, authorized) -> showContent(content, authorized) }, {
                // Any error ends the combined stream, so the page stays as it is until the view is
                // created again. The view model then loads the category afresh, because it drops a
                // failed load.
                DPLog.e(it, "Discover: the category can't be loaded")
                progress.setVisible(false)
                Toast.makeText(context, R.string.error_request_failed, Toast.LENGTH_SHORT).show()
            }))
    }

    override fun onResume() {
        super.onResume()
        if (mainActivity != null) {
            // Each time the page comes back to the front, the action bar is set back to
            // CONTENT_MENU, but only when the host is MainActivity.
            navigationViewModel.setState(NavigationState.CONTENT_MENU)
        }
    }

    private fun showContent(content: CategoryContent, authorized: Boolean) {
        progress.setVisible(false)
        val binders = ArrayList<VideoGroupBinder>()
        // A null or empty featured list adds no carousel row.
        content.featuredVideos?.takeIf { it.isNotEmpty() }?.let { binders.add(FeaturedBinder(it)) }
        content.channels
            .filter { authorized || it.type == "channel" }
            .forEach { binders.add(ChannelBinder(it)) }
        adapter?.clear()
        // binders is kept so that channelItems can find a shelf's current videos by channel.
        this.binders = binders
        adapter = VideoGroupAdapter(binders, requireContext(), this)
        list.adapter = adapter
    }

    override fun onDestroyView() {
        disposables.clear()
        adapter?.clear()
        adapter = null
        super.onDestroyView()
    }

    override fun onPlaylistSelected(playlist: Playlist) {
        mainActivity?.playPlaylist(playlist)
    }

    override fun onChannelDetailsClick(channel: Channel) {
        mainActivity?.playChannel(channel)
    }

    override fun onFeaturedVideoClick(featuredVideoItem: FeaturedVideoItem) {
        featuredVideoItem.channel?.let { openOrPlay(it, listOf(featuredVideoItem), 0) }
    }

    override fun onMoreActionsClicked(channel: Channel, position: Int) {
        // getOrNull skips positions outside the items, such as NO_POSITION (-1) from a card that
        // is being removed.
        channelItems(channel).getOrNull(position)?.let { menuRouter.showMenu(ContextVideoItem(channel, it)) }
    }

    override fun onMoreActionsClicked(item: FeaturedVideoItem) {
        item.channel?.let { menuRouter.showMenu(ContextVideoItem(it, item)) }
    }

    override fun showOrRequestChannel(channel: Channel, holder: ShelfViewHolder, binder: ChannelBinder) {
        // The subscription is handed to the binder, which disposes of it on unbind or when the
        // next load for that shelf starts.
        binder.setLoading(mDataRepository.onChannelItemsLoaded(channel)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ binder.showItems(it) }, { DPLog.e(it, "Discover: row ${channel.channelId} failed") }))
    }

    override fun sendChannelSelected(channel: Channel, position: Int?) {
        // A null position starts from the first video of the row.
        openOrPlay(channel, channelItems(channel), position ?: 0)
    }

    override fun loadMoreVideosIfNeeded(shelf: RecyclerView, channel: Channel) {
        val layoutManager = shelf.layoutManager as? LinearLayoutManager ?: return
        val count = shelf.adapter?.itemCount ?: 0
        // More videos are requested once the last visible card is within five of the end. With 20
        // cards, that is at position 15 or later. With fewer than 5 cards, count - 5 is negative,
        // so every scroll asks.
        if (layoutManager.findLastVisibleItemPosition() >= count - LOAD_MORE_THRESHOLD) {
            mDataRepository.loadMoreChannelItemsIfNeeded(channel)
        }
    }

    private fun channelItems(channel: Channel): List<VideoItem> =
        binders.filterIsInstance<ChannelBinder>().firstOrNull { it.channel === channel }?.items ?: emptyList()

    /** Movies and series open their details; other videos play with the rest of the row after them. */
    private fun openOrPlay(channel: Channel, items: List<VideoItem>, position: Int) {
        // A position outside the list does nothing.
        val video = items.getOrNull(position) ?: return
        val activity = mainActivity ?: return
        if (video.isMovie || video.isSeries) {
            activity.router.showInfo(channel, video)
        } else {
            // The whole row is passed, together with the index of the chosen video.
            activity.playVideos(channel, items, position)
        }
    }

    companion object {
        private const val ARG_CATEGORY_ID = "category_id"
        private const val LOAD_MORE_THRESHOLD = 5

        @JvmStatic
        fun newInstance(categoryId: String) = DiscoverFragment().apply {
            arguments = Bundle().apply { putString(ARG_CATEGORY_ID, categoryId) }
        }
    }
}
