/*
 * Turns the backend's guide groups and live channels into the categories the guide screen shows.
 * Each group lists channel ids, and each id is looked up among the live channels. Ids with no live
 * channel are skipped, and a group left with no channels is dropped.
 */
package co.cytero.core.data.epg

import co.cytero.core.api.model.LiveChannel
import co.cytero.core.data.entity.EpgChannelId
import co.cytero.core.data.epg.entities.Category
import co.cytero.core.data.platform.StringResources
import co.cytero.videoapp.R
import java.time.OffsetDateTime
import co.cytero.core.api.model.Category as ApiCategory

interface EpgConverter {

    /** The guide's groups with their channels; groups without a known channel are left out. */
    fun convertToCategories(categories: List<ApiCategory>, liveChannels: List<LiveChannel>): List<Category>

    class Impl(private val stringResources: StringResources) : EpgConverter {

        override fun convertToCategories(categories: List<ApiCategory>, liveChannels: List<LiveChannel>): List<Category> {
            // associateBy keeps the last live channel when an id repeats.
            val channels = liveChannels.associateBy { it.channelId }
            // Example: a group listing [a, b] where only b is live keeps just b; a group listing
            // only unknown ids is dropped. A null channel list counts as empty.
            return categories.mapNotNull { category ->
                category.channels.orEmpty().mapNotNull { channels[it]?.let(::convert) }
                    .takeIf { it.isNotEmpty() }
                    ?.let { Category(category.id, category.label, it) }
            }
        }

        private fun convert(channel: LiveChannel) = Category.Channel(
            EpgChannelId(channel.channelId),
            channel.name ?: "",
            channel.thumbnails,
            channel.epg?.entries.orEmpty().map {
                // A missing title gets a localized placeholder. start and end must be ISO offset
                // date-times, or parse throws and the whole conversion fails.
                Category.Programme(
                    it.title ?: stringResources.getString(R.string.epg_no_information),
                    OffsetDateTime.parse(it.start).toInstant().toEpochMilli(),
                    OffsetDateTime.parse(it.end).toInstant().toEpochMilli()
                )
            }
        )
    }
}
