/*
 * Binds the spacer chip as a plain Space.
 */
package co.cytero.videoapp.ui.fragment.moments.binders.impl

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Space
import co.cytero.videoapp.ui.fragment.moments.binders.HashTagItemBinder
import co.cytero.videoapp.ui.fragment.moments.entities.Empty

/** The spacer between the hashtags and the close button. */
class EmptyViewItemBinder : HashTagItemBinder<Empty> {
    /**
     * Zero width with weight 1 makes the spacer take the row's leftover width, but only when the
     * container is a LinearLayout.
     */
    override fun bind(viewItem: Empty, context: Context, container: ViewGroup): View =
        Space(context).apply { layoutParams = LinearLayout.LayoutParams(0, 0, 1f) }
}
