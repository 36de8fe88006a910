/*
 * Builds the live chat view models and draws their collaborators from LiveChatDependencies.
 * createLiveChat makes the chat list view model, and createLiveChatInputField makes the input
 * field for a view and chat service that the caller supplies. The factory passes itself into each
 * LiveChat view model, so that view model can reach this factory and its shared dependencies.
 * Every call returns a new view model; only the base list factory is shared.
 */
package co.cytero.videoapp.ui.viewmodel.playback.livechat

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.chat.ChatMessagesEnabledProvider
import co.cytero.core.data.chat.ChatService
import co.cytero.core.data.platform.StringResources
import co.cytero.core.data.platform.TimeDateFormatter
import co.cytero.core.data.playback.ChatsController
import co.cytero.core.data.profile.UserIdSource
import co.cytero.core.data.profile.UserNameSource
import co.cytero.core.ui.viewmodels.BaseList
import co.cytero.core.util.ActivityHolder
import co.cytero.di.dependencies.LiveChatDependencies

interface LiveChatViewModelFactory {

    fun createLiveChat(chat: ChatsController.Chat): LiveChat.ViewModel

    fun createLiveChatInputField(view: LiveChatInputField.View,
                                 chatService: ChatService,
                                 handleBanned: Boolean): LiveChatInputField.ViewModel

    class Impl(
            private val dependencies: LiveChatDependencies,
            private val activityHolder: ActivityHolder
    ) : LiveChatViewModelFactory {

        /**
         * Built lazily on the first createLiveChat call, then reused by every live chat this
         * factory creates.
         */
        private val baseListFactory: BaseList.Factory.Impl by lazy {
            BaseList.Factory.Impl(dependencies.provideSchedulersSet())
        }

        /**
         * Passes this factory along with the chat, its schedulers, formatter, strings and the
         * activity holder into a new view model on each call.
         */
        override fun createLiveChat(chat: ChatsController.Chat): LiveChat.ViewModel =
                LiveChat.ViewModel.Impl(
                        baseListFactory,
                        this,
                        chat,
                        dependencies.provideSchedulersSet(),
                        activityHolder,
                        dependencies.provideTimeDateFormatter(),
                        dependencies.provideStringResources())

        /**
         * The view, chat service and handleBanned flag come from the caller unchanged. The user
         * name and id sources, the messages-enabled provider and the rest come from the
         * dependencies.
         */
        override fun createLiveChatInputField(view: LiveChatInputField.View,
                                              chatService: ChatService,
                                              handleBanned: Boolean): LiveChatInputField.ViewModel =
                LiveChatInputField.ViewModel.Impl(
                        view,
                        chatService,
                        dependencies.provideSchedulersSet(),
                        dependencies.provideChatMessagesEnabledProvider(),
                        dependencies.provideUserNameSource(),
                        dependencies.provideUserIdSource(),
                        dependencies.provideTimeDateFormatter(),
                        dependencies.provideStringResources(),
                        handleBanned)

    }

}
