package co.cytero.core.data.playback.closedcaptions

import co.cytero.videoapp.playback.closedcaptions.ClosedCaptionsManager
import co.cytero.videoapp.playback.closedcaptions.CyteroTrackSelector

/**
 * The track selector the player shares with the captions and quality settings: CyteroTrackSelector
 * under the name the playback core knows it by.
 */
class CaptionsTrackSelector : CyteroTrackSelector(ClosedCaptionsManager())
