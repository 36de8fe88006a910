/*
 * Inflates the remove-button layout for a Close item and sends its taps to the shared click
 * listener, which receives the same Close instance it was bound with.
 */
package co.cytero.videoapp.ui.fragment.moments.binders.impl

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.fragment.moments.binders.HashTagItemBinder
import co.cytero.videoapp.ui.fragment.moments.entities.Close

class CloseViewItemBinder(private val listener: HashTagItemBinder.OnClickListener) :
    HashTagItemBinder<Close> {
    override fun bind(viewItem: Close, context: Context, container: ViewGroup): View {
        // Passing false leaves attaching the returned view to the caller. The container only
        // supplies layout params.
        val view =
            LayoutInflater.from(context).inflate(R.layout.moments_remove_button, container, false)
        view.setOnClickListener {
            listener.onClick(viewItem)
        }

        return view
    }
}
