package co.cytero.tvapp.ui.details

import co.cytero.core.api.model.VideoItem

/** The details info block's row: the movie or series and which of its buttons show. */
class MovieInfo(val video: VideoItem, val isPlayButtonVisible: Boolean, val isTrailerButtonVisible: Boolean)
