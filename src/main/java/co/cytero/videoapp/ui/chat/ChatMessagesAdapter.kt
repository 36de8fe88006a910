/*
 * Keeps its own list of Message values and binds each one to an inflated item_chat row. setItems
 * replaces the whole list and redraws every row, while appendItem adds one message at the end and
 * reports only that insertion. When a message's username is empty, the row hides the author,
 * separator and time together.
 */
package co.cytero.videoapp.ui.chat

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.cytero.extenstions.find
import co.cytero.extenstions.isVisible
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.R

/** The chat panel's messages: author, time and text; a message without author (the welcome) shows its text only. */
class ChatMessagesAdapter : RecyclerView.Adapter<ChatMessagesAdapter.ViewHolder>() {

    /**
     * setItems copies the caller's messages into this list, so later changes to the caller's list
     * don't show here.
     */
    private val items = mutableListOf<Message>()

    fun setItems(messages: List<Message>) {
        items.clear()
        items.addAll(messages)
        notifyDataSetChanged()
    }

    fun appendItem(message: Message) {
        items.add(message)
        // After the add, the new message sits at size - 1, for example index 3 when the list grows
        // from 3 to 4 items.
        notifyItemInserted(items.size - 1)
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_chat, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind(items[position])

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val name: TextView = view.find(R.id.chatName)
        private val separator: View = view.find(R.id.chatSeparator)
        private val date: TextView = view.find(R.id.chatDate)
        private val message: TextView = view.find(R.id.chatMessage)

        fun bind(item: Message) {
            val hasAuthor = item.item.username.isNotEmpty()
            name.isVisible = hasAuthor
            separator.isVisible = hasAuthor
            date.isVisible = hasAuthor
            name.text = item.item.username
            // The time is formatted on every bind through the application's component and is not
            // stored on the row.
            date.text = CyteroApplication.getInstance().appComponent.provideTimeDateFormatter().formatTime(item.time)
            message.text = item.item.value
        }
    }
}
