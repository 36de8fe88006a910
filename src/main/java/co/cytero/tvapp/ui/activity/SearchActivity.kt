/*
 * Searches video titles across the catalogue and shows the hits in a four-column grid. Each search
 * action from the keyboard pushes the trimmed text into queries. switchMapSingle drops a search
 * still running when a new one arrives, and an empty text clears the results. search loads the
 * channels, takes one item list from each channel of type "channel" in turn, keeps the titles that
 * contain the text, ignoring case, and drops duplicate videos. A chosen card asks the menu router
 * for its context menu and closes the screen.
 */
package co.cytero.tvapp.ui.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.cytero.common.data.IDataRepository
import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.VideoItem
import co.cytero.core.data.entity.search.SearchItem
import co.cytero.extenstions.find
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.tvapp.ui.viewmodel.search.items.SearchListItemTv
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.view.CyteroImageView
import co.cytero.videoapp.ui.viewmodel.contextmenu.ContextVideoItem
import co.cytero.videoapp.ui.viewmodel.contextmenu.MenuRouter
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject

/**
 * The app's search (TV and phone home): the submitted text is looked for in the titles of the
 * catalogue's channels (their loaded items); the results show as cards, the first one focused.
 * Choosing a card opens its context menu on the home screen.
 */
class SearchActivity : FragmentActivity() {

    @Inject
    lateinit var dataRepository: IDataRepository

    @Inject
    lateinit var schedulers: SchedulersSet

    @Inject
    lateinit var menuRouter: MenuRouter

    /**
     * Pairs a hit with its channel so that the menu gets both; a null title counts as empty and
     * never matches, since an empty query never reaches search.
     */
    class VideoSearchItem(val video: VideoItem, val channel: Channel) : SearchItem {
        override val title: String get() = video.title ?: ""
    }

    /**
     * Carries the submitted texts into the single search pipeline set up in onCreate.
     */
    private val queries = PublishSubject.create<String>()
    private val disposables = CompositeDisposable()
    private val adapter = ResultsAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tv_activity_search)
        CyteroApplication.getInstance().appComponent.inject(this)
        findViewById<RecyclerView>(R.id.search_results).let {
            it.layoutManager = GridLayoutManager(this, COLUMNS)
            it.adapter = adapter
        }
        findViewById<EditText>(R.id.search_query).setOnEditorActionListener { view, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) queries.onNext(view.text.toString().trim())
            // Only the search action is consumed; returning false for any other action leaves it
            // to the default handling.
            actionId == EditorInfo.IME_ACTION_SEARCH
        }
        // Results are observed on the main thread, because the adapter changes the RecyclerView.
        disposables.add(queries
            .switchMapSingle { if (it.isEmpty()) Single.just(emptyList()) else search(it) }
            .observeOn(schedulers.main)
            .subscribeNoErrors { adapter.show(it) })
    }

    /**
     * concatMap visits channels one at a time and take(1) keeps the first item list of each, so
     * the result is a single snapshot. distinct keeps the first hit per video uid, so a video
     * found in two channels carries the first one. Any error gives no results.
     */
    private fun search(query: String): Single<List<VideoSearchItem>> =
        dataRepository.getChannels()
            .subscribeOn(schedulers.io)
            .flattenAsObservable { channels -> channels.filter { it.type == "channel" } }
            .concatMap { channel ->
                dataRepository.onChannelItemsLoaded(channel).take(1)
                    .map { items -> items.map { VideoSearchItem(it, channel) } }
            }
            .flatMapIterable { it }
            .filter { it.title.contains(query, ignoreCase = true) }
            .distinct { it.video.uid }
            .toList()
            .onErrorReturnItem(emptyList())

    private fun onItemClick(item: VideoSearchItem) {
        menuRouter.showMenu(ContextVideoItem(item.channel, item.video))
        // The screen closes as soon as the menu is requested.
        finish()
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    private inner class ResultsAdapter : RecyclerView.Adapter<ResultsAdapter.Holder>() {
        /**
         * Replaced as a whole on each result, and notifyDataSetChanged redraws every card.
         */
        private var items: List<VideoSearchItem> = emptyList()

        fun show(results: List<VideoSearchItem>) {
            items = results
            notifyDataSetChanged()
        }

        inner class Holder(parent: ViewGroup) : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.tv_item_search, parent, false)
        ) {
            val view = SearchListItemTv.View.Impl(itemView)
            var viewModel: SearchListItemTv.ViewModel.Impl<VideoSearchItem>? = null
        }

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(parent)

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val item = items[position]
            // A reused holder may still hold an earlier view model, which is disposed before the
            // new one binds; the last argument is true only for position 0.
            holder.viewModel?.dispose()
            holder.viewModel = SearchListItemTv.ViewModel.Impl(item, schedulers, position == 0).also {
                it.bind(holder.view, ::onItemClick)
            }
            holder.itemView.find<CyteroImageView>(R.id.poster).showThumbnail(item.video.thumbnail)
        }

        /**
         * Ends a card's subscriptions when it leaves the screen, and the null keeps the next bind
         * from disposing the same view model again.
         */
        override fun onViewRecycled(holder: Holder) {
            holder.viewModel?.dispose()
            holder.viewModel = null
        }
    }

    private companion object {
        const val COLUMNS = 4
    }
}
