/*
 * Defines the rows a live chat list can show: a user message carrying a name and a formatted time,
 * and a welcome row with text only, both exposing their text through the abstract message.
 */
package co.cytero.videoapp.ui.viewmodel.playback.livechat

import co.cytero.core.data.platform.TimeDateFormatter
import co.cytero.videoapp.ui.chat.Message

sealed class ChatItemViewData {

    data class MessageItem(
        override val message: String,
        val name: String,
        val time: String
    ) : ChatItemViewData() {

        companion object {
            /**
             * Copies the text and username from message.item and formats message.time with the
             * given formatter.
             */
            fun from(message: Message,
                     timeDateFormatter: TimeDateFormatter) =
                MessageItem(
                    message = message.item.value,
                    name = message.item.username,
                    time = timeDateFormatter.formatTime(message.time))
        }

    }

    data class WelcomeItem(
        override val message: String
    ) : ChatItemViewData()

    abstract val message: String

}
