/*
 * Inflates the fixed sharp-sign layout for the Sharp item. It sets no click handler and uses no
 * item data, so every Sharp produces the same view.
 */
package co.cytero.videoapp.ui.fragment.moments.binders.impl

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.fragment.moments.binders.HashTagItemBinder
import co.cytero.videoapp.ui.fragment.moments.entities.Sharp

class SharpViewItemBinder : HashTagItemBinder<Sharp> {
    override fun bind(viewItem: Sharp, context: Context, container: ViewGroup): View =
        LayoutInflater.from(context).inflate(R.layout.moments_hashtag_sharp, container, false)
}
