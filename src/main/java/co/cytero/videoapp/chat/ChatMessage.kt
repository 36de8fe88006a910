/*
 * Parses a chat payload into a username and text pair, returning null unless it is a JSON object
 * whose username and value are both primitives.
 */
package co.cytero.videoapp.chat

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

data class ChatMessage(
    val username:String,
    val value:String
) {
    companion object {
        fun map(message:JsonElement):ChatMessage? {
            val jsonObject = message as? JsonObject ?: return null
            val username = jsonObject["username"]
            val value = jsonObject["value"]

            if(username !is JsonPrimitive || value !is JsonPrimitive) {
                return null
            }

            // Number or boolean primitives are read as their string form.
            return ChatMessage(username.asString, value.asString)
        }
    }
}
