package co.cytero.core.data.entity.playback

import com.google.android.exoplayer2.source.TrackGroupArray

/**
 * Keeps the player's track groups with a quality, so a selection can point back at them.
 */
interface TrackGroupArrayWrapper {
    val trackGroupArray: TrackGroupArray

    data class Impl(override val trackGroupArray: TrackGroupArray) : TrackGroupArrayWrapper
}
