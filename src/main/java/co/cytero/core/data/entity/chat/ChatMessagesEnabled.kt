package co.cytero.core.data.entity.chat

/**
 * Whether the user may write in the chat, and if not, why. A ban's end is a time in milliseconds,
 * null when it has none.
 */
sealed class ChatMessagesEnabled {
    object Enabled : ChatMessagesEnabled()

    sealed class Disabled : ChatMessagesEnabled() {
        object Anonymous : Disabled()
        object EmptyName : Disabled()
        data class Banned(val until: Long?) : Disabled()
    }
}
