/*
 * Inflates a hashtag layout, puts the tag text on its Button and sends Button taps to the listener
 * along with the bound HashTag. The line limit is set after the text because it is computed from
 * the Button's current text.
 */
package co.cytero.videoapp.ui.fragment.moments.binders.impl

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.fragment.moments.binders.HashTagItemBinder
import co.cytero.videoapp.ui.fragment.moments.entities.HashTag

class HashTagViewItemBinder(private val listener: HashTagItemBinder.OnClickListener) :
    HashTagItemBinder<HashTag> {
    override fun bind(viewItem: HashTag, context: Context, container: ViewGroup): View {
        val view =
            LayoutInflater.from(context).inflate(R.layout.moments_hashtag, container, false)
        val button: Button = view.findViewById(R.id.hashtag)
        button.setOnClickListener {
            listener.onClick(viewItem)
        }
        button.text = viewItem.value

        updateMaxLines(button)

        return view
    }

    // Multi-word tags may wrap to a second line
    private fun updateMaxLines(button: Button) {
        val buttonText = button.text
        // Splitting on a single space also counts a leading or trailing space as a split. For
        // example, "tag " gives two parts and so two lines.
        val textParts = buttonText.split(" ")
        button.maxLines = if (textParts.size > 1) 2 else 1
    }
}
