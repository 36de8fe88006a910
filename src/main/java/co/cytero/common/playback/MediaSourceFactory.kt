/*
 * Turns a stream URL into an ExoPlayer MediaSource; both kinds of source fetch over HTTP.
 */
package co.cytero.common.playback

import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource

/** Builds the ExoPlayer source of a stream URL: HLS for playlists, progressive otherwise. */
class MediaSourceFactory {

    /**
     * One HTTP factory, shared by both source kinds and by every create call.
     */
    private val dataSourceFactory = DefaultHttpDataSource.Factory()

    fun create(url: String): MediaSource {
        val item = MediaItem.fromUri(url)
        // The query is cut off first, so "a/index.m3u8?t=1" still counts as HLS. The check is
        // case-sensitive, so a URL ending in ".M3U8" goes progressive.
        return if (url.substringBefore('?').endsWith(".m3u8")) {
            HlsMediaSource.Factory(dataSourceFactory).createMediaSource(item)
        } else {
            ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(item)
        }
    }
}
