/*
 * Supplies the chat view model to a ViewModelProvider. Whatever class is asked for, it builds a
 * ChatViewModel from the channel key and services given at construction. The welcome message is
 * read from the app's string resources through the context.
 */
package co.cytero.videoapp.ui.viewmodel.chat

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import co.cytero.core.data.chat.ChatMessagesEnabledProvider
import co.cytero.core.data.platform.StringResources
import co.cytero.core.data.platform.TimeDateFormatter
import co.cytero.videoapp.R

/** Builds the chat panel's view model for the chat channel [channelKey]. */
class ChatViewModelFactory(
    private val context: Context,
    private val channelKey: String,
    private val chatMessagesEnabledProvider: ChatMessagesEnabledProvider,
    private val resources: StringResources,
    private val timeDateFormatter: TimeDateFormatter
) : ViewModelProvider.Factory {

    /**
     * modelClass is never looked at, so the provider must ask only for ChatViewModel or a type it
     * extends. The cast is unchecked because of erasure, so a wrong class fails only later, where
     * the caller uses the result.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = ChatViewModel(
        welcomeMessage = context.getString(R.string.chat_welcome_message),
        channel = channelKey,
        chatMessagesEnabledProvider = chatMessagesEnabledProvider,
        stringResources = resources,
        timeDateFormatter = timeDateFormatter
    ) as T
}
