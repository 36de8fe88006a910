package co.cytero.core.data.playback

import com.google.android.exoplayer2.MediaItem

/**
 * A media item ready for the local player: the content URL with its ad tag.
 */
interface MediaItemWrapper {
    val item: MediaItem

    class Impl(override val item: MediaItem) : MediaItemWrapper
}
