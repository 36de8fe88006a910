package co.cytero.core.data.chat

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The key of a live event's private chat, handed over with the launch intent.
 */
@Parcelize
data class SecretChatKey(val value: String) : Parcelable
