/*
 * Wires the channel guide beside the player. The view model feeds the channel list, the
 * highlighted channel and an enabled flag to the view on the main scheduler. It passes the view's
 * clicks and focus moves back out as streams. The view pairs a RecyclerView using the shared
 * Adapter with a fullscreen button, and disabling it takes focus away from both. Adapter shows
 * bold category titles and clickable channel rows and reports clicks and focus through
 * PublishSubjects; EpgFullscreen reuses it.
 */
package co.cytero.tvapp.ui.viewmodel.epg

import android.graphics.Color
import android.graphics.Typeface
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.extenstions.find
import co.cytero.extenstions.rx2.events
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.tvapp.ui.viewmodel.epg.viewdata.EpgViewData
import co.cytero.videoapp.R
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

/** The channel guide: the categories with their channels, what is on now and next, and the fullscreen button. */
object EpgChannels {

    interface ViewModel : Disposable {

        val onBackPressed: Observable<Unit>

        /** The channels the user picks. */
        val selectedChannel: Observable<EpgViewData.Channel>

        val showFullscreen: Observable<Unit>

        /** Every move or pick in the guide. */
        val interactions: Observable<Unit>

        class Impl(
            view: View,
            channels: Observable<List<EpgViewData>>,
            selectedChannel: Observable<EpgViewData.Channel>,
            isEnabled: Observable<Boolean>,
            backPressed: Observable<Unit>,
            schedulers: SchedulersSet
        ) : BaseViewModel(), ViewModel {

            override val onBackPressed = backPressed
            // Picks come from clicks in the view; the selectedChannel constructor argument only
            // drives the highlight.
            override val selectedChannel = view.channelClicks
            override val showFullscreen = view.fullscreenClicks
            // Focus moves and clicks, each mapped to Unit, merged into one stream.
            override val interactions: Observable<Unit> = Observable.merge(view.focusChanges, view.channelClicks.events())

            init {
                // Each input is moved to the main scheduler before the view, and so the adapter,
                // is changed.
                this += channels.observeOn(schedulers.main).subscribeNoErrors(view::setChannels)
                this += selectedChannel.observeOn(schedulers.main).subscribeNoErrors(view::setSelected)
                this += isEnabled.observeOn(schedulers.main).subscribeNoErrors(view::setEnabled)
            }
        }
    }

    interface View {

        val channelClicks: Observable<EpgViewData.Channel>
        val fullscreenClicks: Observable<Unit>
        val focusChanges: Observable<Unit>

        fun setChannels(items: List<EpgViewData>)
        fun setSelected(channel: EpgViewData.Channel)
        fun setEnabled(enabled: Boolean)

        class Impl(motion: MotionLayout) : View {

            private val list = motion.find<RecyclerView>(R.id.epg_channels)
            private val button = motion.find<android.view.View>(R.id.epg_fullscreen_button)
            // Rows are focusable here, unlike in the fullscreen list, so the D-pad can walk the
            // guide.
            private val adapter = Adapter(itemsFocusable = true)

            init {
                list.layoutManager = LinearLayoutManager(motion.context)
                list.adapter = adapter
            }

            override val channelClicks: Observable<EpgViewData.Channel> = adapter.clicks
            override val focusChanges: Observable<Unit> = adapter.focuses
            // Each subscriber sets the button's one click listener, replacing the previous
            // subscriber's; cancelling clears it.
            override val fullscreenClicks: Observable<Unit> = Observable.create { emitter ->
                button.setOnClickListener { emitter.onNext(Unit) }
                emitter.setCancellable { button.setOnClickListener(null) }
            }

            override fun setChannels(items: List<EpgViewData>) = adapter.setItems(items)

            override fun setSelected(channel: EpgViewData.Channel) = adapter.setSelected(channel)

            override fun setEnabled(enabled: Boolean) {
                // FOCUS_BLOCK_DESCENDANTS keeps focus off every row while disabled, and the button
                // stops being focusable too.
                list.descendantFocusability =
                    if (enabled) ViewGroup.FOCUS_AFTER_DESCENDANTS else ViewGroup.FOCUS_BLOCK_DESCENDANTS
                button.isFocusable = enabled
            }
        }
    }

    /** Rows of a channel list: category titles and channels; the selected channel is highlighted. */
    class Adapter(private val itemsFocusable: Boolean) : RecyclerView.Adapter<Adapter.Holder>() {

        class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

        /**
         * Shared by all rows; a row's click emits the channel bound to it.
         */
        val clicks = PublishSubject.create<EpgViewData.Channel>()
        val focuses = PublishSubject.create<Unit>()
        /**
         * Replaced whole by setItems; each change redraws every row through notifyDataSetChanged.
         */
        private var items = listOf<EpgViewData>()
        private var selected: EpgViewData.Channel? = null

        fun setItems(items: List<EpgViewData>) {
            this.items = items
            notifyDataSetChanged()
        }

        fun setSelected(channel: EpgViewData.Channel) {
            selected = channel
            notifyDataSetChanged()
        }

        override fun getItemCount() = items.size

        /**
         * Type 1 is a channel row and 0 a category title; onCreateViewHolder styles rows by this.
         */
        override fun getItemViewType(position: Int) = if (items[position] is EpgViewData.Channel) 1 else 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(TextView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Padding in pixels.
            setPadding(16, 8, 16, 8)
            setTextColor(Color.WHITE)
            // Titles are only bold. Channel rows are clickable and emit on focuses whenever they
            // gain focus.
            if (viewType == 0) setTypeface(typeface, Typeface.BOLD) else {
                isFocusable = itemsFocusable
                isClickable = true
                setOnFocusChangeListener { _, hasFocus -> if (hasFocus) focuses.onNext(Unit) }
            }
        })

        override fun onBindViewHolder(holder: Holder, position: Int) {
            when (val item = items[position]) {
                is EpgViewData.Category -> holder.text.text = item.title
                is EpgViewData.Channel -> {
                    holder.text.text = "${item.name}\n${item.now}\n${item.next}"
                    // Matches both ids, so a channel listed under two categories is highlighted
                    // only in the selected entry's category.
                    val isSelected = item.id == selected?.id && item.categoryId == selected?.categoryId
                    holder.text.setBackgroundColor(if (isSelected) 0xFF3F51B5.toInt() else Color.TRANSPARENT)
                    // Set on every bind, so a recycled row emits the item now bound to it.
                    holder.text.setOnClickListener { clicks.onNext(item) }
                }
            }
        }
    }
}
