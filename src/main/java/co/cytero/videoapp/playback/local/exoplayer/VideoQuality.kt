/*
 * Identifies one video track by renderer index, track groups, group index and track index.
 */
package co.cytero.videoapp.playback.local.exoplayer

import com.google.android.exoplayer2.source.TrackGroupArray

data class VideoQuality(val renderIndex: Int, val videoTrackGroup: TrackGroupArray, val groupIndex: Int, val selectedTrack: Int)
