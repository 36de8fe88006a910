package co.cytero.core.api.model

import java.io.Serializable

/**
 * The movie answer: the movie's item in "video" and its details. DataRepository detaches the item
 * and keeps this object on it as VideoItem.movieData.
 */
class MovieData(
    var video: VideoItem? = null,
    val genres: List<String>? = null,
    val directors: List<String>? = null,
    val creators: List<String>? = null,
    val cast: List<String>? = null,
    val releaseYear: Int = 0,
    val mpaa: String? = null
) : Serializable
