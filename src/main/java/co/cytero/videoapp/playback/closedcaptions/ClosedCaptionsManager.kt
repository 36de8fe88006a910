package co.cytero.videoapp.playback.closedcaptions

/**
 * Holds the track selector through which subtitle choices are made; the selector registers itself.
 */
class ClosedCaptionsManager {
    private var selector: CyteroTrackSelector? = null

    fun setSelector(selector: CyteroTrackSelector) {
        this.selector = selector
    }

    /** Shows the subtitles of [language]; null turns them off. */
    fun selectSubtitle(language: String?) {
        selector?.selectSubtitle(language)
    }
}
