package co.cytero.core.data.epg

import co.cytero.common.playback.MediaSourceFactory
import com.google.android.exoplayer2.source.MediaSource

/** The media source of a live channel's play URL. */
interface EpgMediaSourceFactory {

    fun create(url: String): MediaSource

    class Impl(private val factory: MediaSourceFactory) : EpgMediaSourceFactory {
        override fun create(url: String): MediaSource = factory.create(url)
    }
}
