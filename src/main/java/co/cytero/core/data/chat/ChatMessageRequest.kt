package co.cytero.core.data.chat

import com.google.gson.annotations.SerializedName

/**
 * A message as published to the chat. Its JSON carries "username" and "value" (the text), the
 * fields ChatMessage.map reads back from the history and live messages.
 */
data class ChatMessageRequest(
    val username: String,
    @SerializedName("value") val message: String,
    val userId: String
)
