package co.cytero.core.data.network.entity.response

/** Whether a user may not write in the chats. */
data class ChatBannedResponse(val banned: Boolean)
