/*
 * Turns EPG categories into the flat list the channel guide shows. Each category becomes a title
 * row followed by one row per channel. A channel row carries text for the programme running at the
 * timeline's start and the one after it, or a no-information string when either is missing.
 */
package co.cytero.tvapp.ui.viewmodel.epg

import co.cytero.core.data.epg.TimelineProvider
import co.cytero.core.data.epg.entities.Category
import co.cytero.core.data.platform.StringResources
import co.cytero.core.data.platform.TimeDateFormatter
import co.cytero.tvapp.ui.viewmodel.epg.viewdata.EpgViewData
import co.cytero.videoapp.R

interface ChannelsViewDataConverter {

    /** Each category's title followed by its channels, with the programme on at the timeline's start and the next. */
    fun convert(categories: List<Category>, timeline: TimelineProvider.Timeline): List<EpgViewData>

    class Impl(
        private val stringResources: StringResources,
        private val timeFormatter: TimeDateFormatter
    ) : ChannelsViewDataConverter {

        override fun convert(categories: List<Category>, timeline: TimelineProvider.Timeline): List<EpgViewData> =
            categories.flatMap { category ->
                listOf(EpgViewData.Category(category.id, category.title)) +
                    category.channels.map { channel ->
                        val coming = channel.programmes.filter { it.end > timeline.start }.sortedBy { it.start }
                        EpgViewData.Channel(
                            channel.id,
                            category.id,
                            channel.name,
                            describe(coming.firstOrNull()?.takeIf { it.start <= timeline.start }),
                            describe(coming.firstOrNull { it.start > timeline.start })
                        )
                    }
            }

        // The text is the formatted start time followed by the title.
        private fun describe(programme: Category.Programme?) =
            programme?.let { "${timeFormatter.formatTime(it.start)} ${it.title}" }
                ?: stringResources.getString(R.string.epg_no_information)
    }
}
