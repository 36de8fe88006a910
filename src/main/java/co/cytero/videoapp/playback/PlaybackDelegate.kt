package co.cytero.videoapp.playback

/** Tells PlaybackManager whether the host lets playback run now. */
interface PlaybackDelegate {
    val isPlaybackEnabled: Boolean
}
