/*
 * Runs the channel list drawn over the player in fullscreen. The view model feeds a second
 * EpgChannels.Adapter with a channel list and a highlighted channel, and fades the list in or out
 * from a visibility stream, all on the main scheduler. Clicks on this list go out as
 * selectedChannel.
 */
package co.cytero.tvapp.ui.viewmodel.epg

import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.extenstions.find
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.extenstions.setVisibilityWithFade
import co.cytero.tvapp.ui.viewmodel.epg.viewdata.EpgViewData
import co.cytero.videoapp.R
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

/** The channel list over the player in fullscreen. */
object EpgFullscreen {

    interface ViewModel : Disposable {

        val selectedChannel: Observable<EpgViewData.Channel>

        class Impl(
            view: View,
            channels: Observable<List<EpgViewData>>,
            selectedChannel: Observable<EpgViewData.Channel>,
            fullscreenChannelsVisibility: Observable<Boolean>,
            schedulers: SchedulersSet
        ) : BaseViewModel(), ViewModel {

            // Emits picks from this list; the selectedChannel argument only sets the highlight.
            override val selectedChannel = view.channelClicks

            init {
                this += channels.observeOn(schedulers.main).subscribeNoErrors(view::setChannels)
                this += selectedChannel.observeOn(schedulers.main).subscribeNoErrors(view::setSelected)
                this += fullscreenChannelsVisibility.observeOn(schedulers.main).subscribeNoErrors(view::setChannelsVisible)
            }
        }
    }

    interface View {

        val channelClicks: Observable<EpgViewData.Channel>

        fun setChannels(items: List<EpgViewData>)
        fun setSelected(channel: EpgViewData.Channel)
        fun setChannelsVisible(visible: Boolean)

        class Impl(container: ViewGroup) : View {

            private val list = container.find<RecyclerView>(R.id.fullscreen_channels)
            // Rows here cannot take focus, so moving over them does not emit on the adapter's
            // focuses stream.
            private val adapter = EpgChannels.Adapter(itemsFocusable = false)

            init {
                list.layoutManager = LinearLayoutManager(container.context)
                list.adapter = adapter
            }

            override val channelClicks: Observable<EpgViewData.Channel> = adapter.clicks

            override fun setChannels(items: List<EpgViewData>) = adapter.setItems(items)

            override fun setSelected(channel: EpgViewData.Channel) = adapter.setSelected(channel)

            // Uses the same fade helper as the fullscreen hint.
            override fun setChannelsVisible(visible: Boolean) = list.setVisibilityWithFade(visible)
        }
    }
}
