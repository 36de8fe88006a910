/*
 * Shows the selected channel's name and its now and next lines under the preview. The view model
 * subscribes the view to the selectedChannel stream on the main scheduler, and each new value
 * replaces the whole text.
 */
package co.cytero.tvapp.ui.viewmodel.epg

import android.widget.TextView
import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.extenstions.find
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.tvapp.ui.viewmodel.epg.viewdata.EpgViewData
import co.cytero.videoapp.R
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

/** The selected channel with its programme on now and next, under the preview. */
object EpgDescription {

    interface ViewModel : Disposable {

        class Impl(view: View, selectedChannel: Observable<EpgViewData.Channel>, schedulers: SchedulersSet) :
            BaseViewModel(), ViewModel {

            init {
                // Switches to the main scheduler before the TextView is touched.
                this += selectedChannel.observeOn(schedulers.main).subscribeNoErrors(view::setChannel)
            }
        }
    }

    interface View {

        fun setChannel(channel: EpgViewData.Channel)

        class Impl(view: android.view.View) : View {

            private val description = view.find<TextView>(R.id.epg_description)

            override fun setChannel(channel: EpgViewData.Channel) {
                // Three lines: the name, then the now and next texts built by
                // ChannelsViewDataConverter.
                description.text = "${channel.name}\n${channel.now}\n${channel.next}"
            }
        }
    }
}
