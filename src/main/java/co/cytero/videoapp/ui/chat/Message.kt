package co.cytero.videoapp.ui.chat

import co.cytero.videoapp.chat.ChatMessage

/** A chat message as shown: its author and text, and when it was sent (ms). */
class Message(val item: ChatMessage, sendTimestamp: Long) {
    val time: Long = sendTimestamp
}
