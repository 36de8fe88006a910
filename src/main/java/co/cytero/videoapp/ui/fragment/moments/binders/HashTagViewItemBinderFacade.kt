/*
 * Picks the binder for a chip's kind and returns the view it builds; adding that view to the
 * container is left to the caller.
 */
package co.cytero.videoapp.ui.fragment.moments.binders

import android.content.Context
import android.view.View
import android.view.ViewGroup
import co.cytero.videoapp.ui.fragment.moments.binders.impl.CloseViewItemBinder
import co.cytero.videoapp.ui.fragment.moments.binders.impl.EmptyViewItemBinder
import co.cytero.videoapp.ui.fragment.moments.binders.impl.HashTagViewItemBinder
import co.cytero.videoapp.ui.fragment.moments.binders.impl.SharpViewItemBinder
import co.cytero.videoapp.ui.fragment.moments.entities.Close
import co.cytero.videoapp.ui.fragment.moments.entities.Empty
import co.cytero.videoapp.ui.fragment.moments.entities.HashTag
import co.cytero.videoapp.ui.fragment.moments.entities.HashtagViewItem
import co.cytero.videoapp.ui.fragment.moments.entities.Sharp

/** Binds a chip with the binder of its kind. */
class HashTagViewItemBinderFacade(
    private val sharpBinder: SharpViewItemBinder,
    private val hashTagBinder: HashTagViewItemBinder,
    private val emptyBinder: EmptyViewItemBinder,
    private val closeBinder: CloseViewItemBinder
) {
    /**
     * HashTag is matched by type because each one carries its own tag, while Sharp and Close are
     * compared as singletons. Any other item, Empty included, is bound as the spacer.
     */
    fun bind(item: HashtagViewItem, context: Context, container: ViewGroup): View = when (item) {
        is HashTag -> hashTagBinder.bind(item, context, container)
        Sharp -> sharpBinder.bind(Sharp, context, container)
        Close -> closeBinder.bind(Close, context, container)
        else -> emptyBinder.bind(Empty, context, container)
    }
}
