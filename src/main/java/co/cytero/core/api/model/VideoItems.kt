package co.cytero.core.api.model

import co.cytero.core.api.model.response.IVideosResponse

/** One page (from 0) of a channel's items, out of totalPages. */
open class VideosPage<T : VideoItem> : IVideosResponse<T> {
    var items: ArrayList<T>? = null
    var page: Int = 0
    var totalPages: Int = 0

    override fun receivedItems(): List<T>? = items

    override fun hasMore(): Boolean = page + 1 < totalPages
}

class VideoItems : VideosPage<VideoItem>()

/** A page of a series channel: its items are series. */
class SeriesVideoItems : VideosPage<SeriesVideoItem>()
