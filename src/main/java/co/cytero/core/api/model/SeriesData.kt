package co.cytero.core.api.model

import java.io.Serializable

/**
 * The series answer (made into an item by VideoItem.fromSeries); an episode keeps one with its
 * series' title.
 */
class SeriesData : Serializable {
    var uid: String? = null
    var title: String? = null
    var description: String? = null
    var thumbnails: Thumbnails? = null
    var poster: Thumbnails? = null
    var seasons: List<SeriesSeason>? = null
    /** Ids (Channel.id) of the channels the series belongs to. */
    var channelItemIds: List<String>? = null
}
