/*
 * Builds a leanback rows page for one category. onCreate loads the category's content, makes a
 * ChannelRow per channel in content order and subscribes to each channel's item updates. It then
 * tells the browse host the data is ready, also after a failure. setItems appends or replaces a
 * row's cards and adds or removes the row from rowsAdapter, so only rows with items appear, still
 * in content order. The click and selection listeners are wrapped so the context menu and paging
 * run before whatever listener the host sets. One CompositeDisposable, disposed in onDestroy,
 * holds every subscription.
 */
package co.cytero.tvapp.ui.fragments

import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import androidx.leanback.app.RowsSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ImageCardView
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.BaseOnItemViewClickedListener
import androidx.leanback.widget.BaseOnItemViewSelectedListener
import androidx.leanback.widget.Presenter
import co.cytero.common.cache.ICacheRepository
import co.cytero.common.data.IDataRepository
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.VideoItem
import co.cytero.core.data.watchlater.WatchLaterSource
import co.cytero.core.util.DPLog
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.repositories.progress.IHistoryProgressRepository
import co.cytero.videoapp.ui.viewmodel.contextmenu.ContextVideoItem
import co.cytero.videoapp.ui.viewmodel.contextmenu.MenuRouter
import com.bumptech.glide.Glide
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

/**
 * A category page of the TV home: one row per channel of the category, each holding the
 * channel's items. Rows without items are left out. Moving near the end of a row loads the
 * channel's next page; clicking an item opens its context menu.
 */
class ChannelRowsFragment : RowsSupportFragment() {

    /**
     * All injected fields are set by appComponent.inject in onAttach; reading one before that
     * throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var mCacheRepository: ICacheRepository

    @Inject
    lateinit var mDataRepository: IDataRepository

    @Inject
    lateinit var menuRouter: MenuRouter

    @Inject
    lateinit var watchLaterSource: WatchLaterSource

    @Inject
    lateinit var historyProgressRepository: IHistoryProgressRepository

    /**
     * Holds only the rows that currently have items, ordered as in rows.
     */
    private val rowsAdapter = ArrayObjectAdapter(ListRowPresenter())
    /**
     * Every channel row in content order, shown or not; setItems counts the shown rows before a
     * row to find its insert index.
     */
    private val rows = ArrayList<ChannelRow>()
    private val disposables = CompositeDisposable()

    /**
     * The header id is the channel's index in the content, and each row gets its own card adapter.
     */
    class ChannelRow(id: Long, val channel: Channel) :
        ListRow(HeaderItem(id, channel.title), ArrayObjectAdapter(CardPresenter()))

    override fun onAttach(context: Context) {
        // Injection runs before super.onAttach, so the fields are set before onCreate reads the
        // repository.
        CyteroApplication.getInstance().appComponent.inject(this)
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adapter = rowsAdapter
        // The browse screen sets its own listeners on its page; the overrides below keep these.
        onItemViewClickedListener = null
        // Assigning null still goes through the overrides below, so the menu and paging wrappers
        // are installed even when the host never sets a listener.
        onItemViewSelectedListener = null
        // The category id comes from newInstance; without it the non-null assertion throws.
        disposables.add(mDataRepository.getCategoryContent(requireArguments().getString(ARG_CATEGORY_ID)!!)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ content ->
                content.channels.forEachIndexed { i, channel -> showChannel(ChannelRow(i.toLong(), channel)) }
                // Reported once all rows are registered, even though their items may still be
                // loading.
                dataReady()
            }, {
                DPLog.w("Failed to load the category", it)
                // Reporting ready on failure as well lets the host go on with an empty page
                // instead of waiting.
                dataReady()
            }))
    }

    @Suppress("UNCHECKED_CAST")
    override fun setOnItemViewClickedListener(listener: BaseOnItemViewClickedListener<*>?) {
        // The cast only widens the generic type; the host's listener, if any, still gets every
        // call.
        val other = listener as BaseOnItemViewClickedListener<Any?>?
        super.setOnItemViewClickedListener(BaseOnItemViewClickedListener<Any?> { itemVh, item, rowVh, row ->
            if (item is VideoItem && row is ChannelRow) menuRouter.showMenu(ContextVideoItem(row.channel, item))
            // The host listener runs for every click, after the menu call, whether or not the item
            // is a video.
            other?.onItemClicked(itemVh, item, rowVh, row)
        })
    }

    /** Moving near the end of a row asks for the channel's next page. */
    @Suppress("UNCHECKED_CAST")
    override fun setOnItemViewSelectedListener(listener: BaseOnItemViewSelectedListener<*>?) {
        val other = listener as BaseOnItemViewSelectedListener<Any?>?
        super.setOnItemViewSelectedListener(BaseOnItemViewSelectedListener<Any?> { itemVh, item, rowVh, row ->
            if (item != null && row is ChannelRow) {
                // ChannelRow always builds its row with an ArrayObjectAdapter, so this cast holds
                // for channel rows.
                val items = row.adapter as ArrayObjectAdapter
                // With 20 cards, selecting index 15 or later asks for more; with 5 cards or fewer,
                // every selection asks.
                if (items.indexOf(item) >= items.size() - LOAD_MORE_DISTANCE) {
                    // Runs on every qualifying selection; this fragment does not track whether a
                    // load is already pending.
                    mDataRepository.loadMoreChannelItemsIfNeeded(row.channel)
                }
            }
            // The host listener is called after the paging check, with the same arguments.
            other?.onItemSelected(itemVh, item, rowVh, row)
        })
    }

    private fun showChannel(row: ChannelRow) {
        // The row is recorded before its items arrive, so setItems can place it by its position
        // among all channels.
        rows += row
        // Each emission gives the channel's whole current item list, which setItems handles on the
        // main thread.
        disposables.add(mDataRepository.onChannelItemsLoaded(row.channel)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ setItems(row, it) }, { DPLog.w("Failed to load " + row.channel.channelId, it) }))
    }

    /** A next page is appended; any other change replaces the row's items. */
    private fun setItems(row: ChannelRow, items: List<VideoItem>) {
        val adapter = row.adapter as ArrayObjectAdapter
        // The cards now shown, compared with the new list to tell a next page from any other
        // change.
        val old = adapter.unmodifiableList<VideoItem>()
        // Old [a, b] and new [a, b, c, d]: the new list starts with the old one, so only c and d
        // are appended and the existing cards stay in place.
        if (items.size > old.size && items.subList(0, old.size) == old) {
            adapter.addAll(old.size, items.subList(old.size, items.size))
        } else if (items != old) {
            // Any other difference, such as fewer items or a new order, rebuilds the row; an equal
            // list leaves it untouched.
            adapter.clear()
            adapter.addAll(0, items)
        }
        val shown = rowsAdapter.indexOf(row) >= 0
        if (items.isEmpty() && shown) {
            rowsAdapter.remove(row)
        } else if (items.isNotEmpty() && !shown) {
            // The insert index is the number of earlier channels now shown. With rows 0 to 3 where
            // only 0 and 2 are shown, row 3 goes in at index 2, right after row 2.
            rowsAdapter.add(rows.takeWhile { it !== row }.count { rowsAdapter.indexOf(it) >= 0 }, row)
        }
    }

    private fun dataReady() {
        // fragmentHost is null when no browse host is attached, and then nothing is reported.
        mainFragmentAdapter.fragmentHost?.notifyDataReady(mainFragmentAdapter)
    }

    override fun onDestroy() {
        // Ends the category load and every channel subscription together.
        disposables.dispose()
        super.onDestroy()
    }

    /** A card with the item's title, kind and thumbnail. */
    class CardPresenter : Presenter() {
        /**
         * Cards must be focusable for the D-pad to move between them.
         */
        override fun onCreateViewHolder(parent: ViewGroup) = ViewHolder(ImageCardView(parent.context).apply {
            isFocusable = true
            isFocusableInTouchMode = true
            setMainImageDimensions(CARD_WIDTH, CARD_HEIGHT)
        })

        override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {
            val card = viewHolder.view as ImageCardView
            val video = item as VideoItem
            card.titleText = video.title
            card.contentText = video.categoryName
            // Asks for a thumbnail URL sized to the card width; with no thumbnail or no URL no
            // image is loaded.
            video.thumbnail?.getUrl(CARD_WIDTH)?.let { Glide.with(card).load(it).into(card.mainImageView) }
        }

        /**
         * Clears the image so a recycled card does not show the previous item's thumbnail.
         */
        override fun onUnbindViewHolder(viewHolder: ViewHolder) {
            (viewHolder.view as ImageCardView).mainImage = null
        }
    }

    companion object {
        private const val ARG_CATEGORY_ID = "categoryId"
        /**
         * Number of cards from the end of a row at which the next page is requested.
         */
        private const val LOAD_MORE_DISTANCE = 5
        /**
         * Card image size in pixels; the width is also the size requested for the thumbnail URL.
         */
        private const val CARD_WIDTH = 313
        private const val CARD_HEIGHT = 176

        @JvmStatic
        fun newInstance(categoryId: String) = ChannelRowsFragment().apply {
            arguments = Bundle().apply { putString(ARG_CATEGORY_ID, categoryId) }
        }
    }
}
