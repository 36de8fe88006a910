package co.cytero.videoapp.ads

import co.cytero.videoapp.util.PlaybackState

/** Lets the ads pause the content player. */
interface IPlaybackConnector {
    fun pauseLocalPlayer(state: PlaybackState)
}
