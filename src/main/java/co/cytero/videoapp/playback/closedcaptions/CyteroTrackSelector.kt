/*
 * Extends the default ExoPlayer track selector so a ClosedCaptionsManager can steer subtitle
 * choice. Each constructor registers the new selector with the manager. selectSubtitle rewrites
 * the selector's parameters to prefer one text language or, for null, to disable default,
 * autoselect and forced text tracks.
 */
package co.cytero.videoapp.playback.closedcaptions

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector

open class CyteroTrackSelector : DefaultTrackSelector {
    private val mClosedCaptionsManager: ClosedCaptionsManager

    constructor(
        closedCaptionsManager: ClosedCaptionsManager,
        adaptiveTrackSelectionFactory: AdaptiveTrackSelection.Factory
    ) : super(adaptiveTrackSelectionFactory) {
        mClosedCaptionsManager = closedCaptionsManager
        closedCaptionsManager.setSelector(this)
    }

    constructor(closedCaptionsManager: ClosedCaptionsManager) : super() {
        mClosedCaptionsManager = closedCaptionsManager
        closedCaptionsManager.setSelector(this)
    }

    fun isFormatSupported(formatSupport: Int, allowExceedsCapabilities: Boolean): Boolean {
        // True for formats flagged as handled, and, when allowExceedsCapabilities is set, also for
        // those flagged as exceeding capabilities.
        return DefaultTrackSelector.isSupported(formatSupport, allowExceedsCapabilities)
    }

    //------------------------------------------------------------------------------
    // Subtitle selection
    // ------------------
    //
    //  Methods for requesting specific subtitle tracks
    // ------------------------------------------------------------------------------
    fun selectSubtitle(lang: String?) {
        // A null language disables every text track
        val params = buildUponParameters().setPreferredTextLanguage(lang)
            .setDisabledTextTrackSelectionFlags(if (lang == null) C.SELECTION_FLAG_DEFAULT or C.SELECTION_FLAG_AUTOSELECT or C.SELECTION_FLAG_FORCED else 0)
            .build()
        // Setting parameters triggers reselection; a non-null language resets the disabled flags
        // to 0, so an earlier null call does not keep subtitles off.
        setParameters(params)
    }
}
