package co.cytero.common.playback

import com.google.android.exoplayer2.source.hls.playlist.HlsMasterPlaylist
import io.reactivex.Observable

/**
 * The subtitle tracks of the current HLS video, for the captions settings.
 */
interface ClosedCaptionsHelper {
    fun onSubtitlesChanged(): Observable<List<HlsMasterPlaylist.Rendition>>
    fun refreshSubtitles()
}
