/*
 * Helpers that connect an ExoPlayer and the app's track selector to subtitles and video quality
 * choices. refreshSubtitles publishes the HLS subtitle renditions to a subject, and
 * initSubtitleView forwards rendered cues to a view. getQualities lists the selectable video
 * formats, getSelectedVideoQuality maps one of them back to its track position, and findQuality
 * picks a format by height. Every function that takes a player does nothing, or returns null, when
 * that player is null.
 */
package co.cytero.videoapp.util

import co.cytero.core.util.DPLog
import co.cytero.videoapp.playback.closedcaptions.CyteroTrackSelector
import co.cytero.videoapp.playback.local.exoplayer.VideoQuality
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.hls.HlsManifest
import com.google.android.exoplayer2.source.hls.playlist.HlsMasterPlaylist
import com.google.android.exoplayer2.ui.SubtitleView
import io.reactivex.subjects.Subject

object PlayerUtil {

    @JvmStatic
    fun refreshSubtitles(player: SimpleExoPlayer?, mSubtitlesSubject: Subject<List<HlsMasterPlaylist.Rendition>>) {
        if (player == null) return
        // Only HLS manifests carry renditions, so other manifests, or none loaded yet, emit
        // nothing.
        if (player.currentManifest is HlsManifest) {
            val currentManifest = player.currentManifest
            DPLog.d("Refresh subtitles in progress, currentManifest = $currentManifest")
            val subtitles = (currentManifest as HlsManifest).masterPlaylist.subtitles
            mSubtitlesSubject.onNext(subtitles)
        }
    }

    @JvmStatic
    fun initSubtitleView(player: SimpleExoPlayer?, subtitleView: SubtitleView) {
        if (player == null) return
        // Each call registers another text output, so two calls deliver every cue twice.
        player.addTextOutput {
            cues ->
            subtitleView.onCues(cues)
            DPLog.d("TextOutput " + if (cues.isNotEmpty()) cues[0].text.toString() else "Emty cues")
        }
    }

    @JvmStatic
    fun getQualities(player: SimpleExoPlayer?, trackSelector: CyteroTrackSelector?): List<Format>? {
        if (player == null) {
            return null
        }
        player.let {
            // Returns null until the track selector has a mapping, for example before tracks are
            // known.
            trackSelector?.currentMappedTrackInfo?.let {
                val formats = mutableListOf<Format>()
                for (index in 0 until it.rendererCount) {
                    val trackGroupArray = it.getTrackGroups(index)
                    if (trackGroupArray != null && player.getRendererType(index) == C.TRACK_TYPE_VIDEO) {
                        for (i in 0 until trackGroupArray.length) {
                            val fixedTrackGroup = trackGroupArray[i]
                            for (j in 0 until fixedTrackGroup.length) {
                                val format = fixedTrackGroup.getFormat(j)
                                // Formats without a known height are dropped, so every entry can
                                // be matched by findQuality.
                                if (format.height > 0) {
                                    formats.add(format)
                                }
                            }
                        }
                    }
                }
                return QualitySort.sort(formats)
            }
        }
        return null
    }

    @JvmStatic
    fun getSelectedVideoQuality(player: SimpleExoPlayer?, trackSelector: CyteroTrackSelector?, selectedFormat: Format): VideoQuality? {
        if (player == null) {
            return null
        }
        player.let {
            trackSelector?.currentMappedTrackInfo?.let {
                for (index in 0 until it.rendererCount) {
                    val trackGroupArray = it.getTrackGroups(index)
                    if (trackGroupArray != null && player.getRendererType(index) == C.TRACK_TYPE_VIDEO) {
                        for (i in 0 until trackGroupArray.length) {
                            val fixedTrackGroup = trackGroupArray[i]
                            for (j in 0 until fixedTrackGroup.length) {
                                // Matching uses Format equality, and the first hit returns the
                                // renderer index, the group array and the group and track
                                // positions.
                                if (fixedTrackGroup.getFormat(j) == selectedFormat) {
                                    return VideoQuality(index, trackGroupArray, i, j)
                                }
                            }
                        }
                    }
                }
            }
        }
        return null
    }

    @JvmStatic
    fun findQuality(height: Int?, qualities: List<Format>?): Format? {
        // An exact height match wins; otherwise the nearest lower quality is used.
        return qualities?.firstOrNull { it.height == height } ?: findWorseItem(height, qualities)
    }

    private fun findWorseItem(height: Int?, qualities: List<Format>?): Format? {
        // Sorts a copy by height, descending, and takes the first format strictly below the
        // target. Example: heights [1080,720,480] with target 600 gives 480. A null height counts
        // as 0, so nothing qualifies.
        val closestQuality = qualities?.sortedWith(kotlin.Comparator { o1, o2 ->
            o2.height.compareTo(o1.height)
        })?.firstOrNull {
            (height ?: 0) > it.height
        }

        // When nothing is lower, it falls back to the last element of the list as passed in; an
        // empty or null list gives null.
        return qualities?.indexOf(closestQuality)?.takeIf { it != -1 }?.let { qualities[it] }
                ?: qualities?.lastOrNull()
    }

}
