package co.cytero.core.api.model

/** A category page: its channels and the videos it features. */
class CategoryContent(
    categoryId: String = "",
    title: String? = null,
    channels: List<Channel> = emptyList(),
    val featuredVideos: List<FeaturedVideoItem>? = null
) : Content(categoryId, title) {

    var channels: List<Channel> = channels
        private set

    fun removeUnsupportedChannels() {
        channels = channels.filter { it.isSupportedChannelType }
    }

    /** Gives each featured video without a channel the first of this page's channels it is in. */
    fun fillFeaturedVideos() {
        featuredVideos?.forEach { video ->
            if (video.channel == null) {
                video.channel = channels.firstOrNull { video.channels?.contains(it.channelId) == true }
            }
        }
    }
}
