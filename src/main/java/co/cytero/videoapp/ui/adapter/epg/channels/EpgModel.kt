package co.cytero.videoapp.ui.adapter.epg.channels

import co.cytero.core.api.model.Category
import co.cytero.core.api.model.LiveChannel
import co.cytero.videoapp.ui.fragment.epg.CategoryLiveChannel

/**
 * The guide as its list shows it: each category, followed by its live channels in the
 * category's order (a channel may be in several categories). Ids with no channel are left out.
 */
class EpgModel(categories: List<Category>, liveChannels: List<LiveChannel>) {

    val items: List<Any> = categories.flatMap { category ->
        listOf<Any>(category) + category.channels.orEmpty().mapNotNull { id ->
            liveChannels.firstOrNull { it.channelId == id }?.let { CategoryLiveChannel(it, category.id) }
        }
    }
}
