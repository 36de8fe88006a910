/*
 * Keeps the playback screen's live chat area in step with the chats the ChatsController reports.
 * From each list it picks one chat. On every change it ends the previous chat view model and binds
 * a new one to a freshly inflated layout. Disposing ends the current chat before the base disposal
 * ends the subscription.
 */
package co.cytero.videoapp.ui.viewmodel.playback.livechat

import android.view.LayoutInflater
import android.view.ViewGroup
import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.chat.ChatMessagesEnabledProvider
import co.cytero.core.data.platform.StringResources
import co.cytero.core.data.playback.ChatsController
import co.cytero.core.data.video.ShareUrlProvider
import co.cytero.core.ui.viewmodel.Dialog
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.core.util.ActivityHolder
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.videoapp.R
import io.reactivex.disposables.Disposable

/** The live chat area of the playback screen: the chat of the playing live event. */
object LiveChats {

    interface View {
        fun createLiveChatView(): LiveChat.View

        /** [container] is R.id.live_chat_container; the chat's layout is put in it. */
        class Impl(private val container: ViewGroup) : View {
            override fun createLiveChatView(): LiveChat.View {
                // The old chat layout is removed first, so the container holds one chat layout at
                // a time.
                container.removeAllViews()
                val root = LayoutInflater.from(container.context)
                    .inflate(R.layout.view_playback_live_chat, container, false) as ViewGroup
                container.addView(root)
                return LiveChat.View.Impl(root)
            }
        }
    }

    interface ViewModel : Disposable {

        /**
         * Shows the event's private chat when it has one (opened from an invite), else its public
         * chat; shows nothing while no chat is there.
         */
        class Impl(
            private val view: View,
            private val activityHolder: ActivityHolder,
            private val factory: LiveChatViewModelFactory,
            private val chatMessagesEnabledProvider: ChatMessagesEnabledProvider,
            chatsController: ChatsController,
            private val schedulers: SchedulersSet,
            private val dialogFactory: Dialog.Factory,
            private val stringResources: StringResources,
            private val urlProvider: ShareUrlProvider
        ) : BaseViewModel(), ViewModel {

            private var liveChat: LiveChat.ViewModel? = null

            init {
                plusAssign(chatsController.chats
                    .map { chats -> listOfNotNull(chats.firstOrNull { it is ChatsController.Chat.Private } ?: chats.firstOrNull()) }
                    .distinctUntilChanged()
                    .observeOn(schedulers.main)
                    .subscribeNoErrors { chats -> show(chats.firstOrNull()) })
            }

            private fun show(chat: ChatsController.Chat?) {
                // The previous chat is unbound from its view before it is disposed.
                liveChat?.run { unbind(); dispose() }
                // With a null chat nothing is bound and liveChat becomes null. Otherwise the
                // factory's view model is bound to a newly inflated layout.
                liveChat = chat?.let { factory.createLiveChat(it) }?.also { it.bind(view.createLiveChatView()) }
            }

            override fun dispose() {
                // The current chat view model is not among the base class's disposables.
                // show(null) therefore unbinds and disposes it here, before the base disposal.
                show(null)
                super.dispose()
            }
        }
    }
}
