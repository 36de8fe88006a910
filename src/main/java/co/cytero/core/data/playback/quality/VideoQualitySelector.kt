/*
 * Turns a chosen video track into a selection override on the shared track selector, or clears all
 * overrides so the player picks tracks itself.
 */
package co.cytero.core.data.playback.quality

import co.cytero.core.data.playback.closedcaptions.CaptionsTrackSelector
import co.cytero.core.data.playback.player.LocalVideoPlayer
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector

/**
 * Fixes the player to one video track, or (null) lets it adapt again.
 */
interface VideoQualitySelector {
    fun select(quality: LocalVideoPlayer.VideoQuality?)

    class Impl(private val trackSelector: CaptionsTrackSelector) : VideoQualitySelector {
        override fun select(quality: LocalVideoPlayer.VideoQuality?) {
            // Starts from the selector's current parameters, so settings made elsewhere, such as
            // caption choices, stay as they are.
            val parameters = trackSelector.buildUponParameters()
            if (quality == null) {
                // Clears the overrides of every renderer, not only the video one.
                parameters.clearSelectionOverrides()
            } else {
                parameters.setSelectionOverride(
                    quality.rendererIndex,
                    quality.trackGroupArrayWrapper.trackGroupArray,
                    DefaultTrackSelector.SelectionOverride(quality.groupIndex, quality.trackIndex)
                )
            }
            // Nothing changes in the player until the built parameters are set back here.
            trackSelector.setParameters(parameters)
        }
    }
}
