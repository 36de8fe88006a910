package co.cytero.tvapp.ui.viewmodel.epg.viewdata

import co.cytero.core.data.entity.EpgChannelId

/** A row of the channel guide: a category title, or a channel with what is on now and next. */
sealed class EpgViewData {

    data class Category(val id: String, val title: String) : EpgViewData()

    data class Channel(
        val id: EpgChannelId,
        val categoryId: String,
        val name: String,
        val now: String,
        val next: String
    ) : EpgViewData()
}
