package co.cytero.videoapp.ui.activity.movie

import co.cytero.core.api.model.VideoItem

/** The header of the details screen: the item, and whether watch later shows and holds it. */
data class HeaderViewData(val item: VideoItem, val watchLaterVisible: Boolean, val watchLaterSaved: Boolean)
