package co.cytero.core.api.model.response

import co.cytero.core.api.model.Category
import co.cytero.core.api.model.LiveChannel

/** An EPG: its groups and its live channels. */
class GetEpgResponse(
    @JvmField val categories: List<Category> = emptyList(),
    @JvmField val liveChannels: List<LiveChannel> = emptyList()
)
