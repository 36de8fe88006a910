package co.cytero.videoapp.ui.fragment.epg

import co.cytero.core.api.model.LiveChannel

/** A live channel as listed under one category of the guide. */
class CategoryLiveChannel(val channel: LiveChannel, val categoryId: String)
