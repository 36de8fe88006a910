package co.cytero.videoapp.ads

/** What happens on screen that the ads manager must know of. */
enum class UIEvent {
    /** Playback moves to a cast device: ads of the local player stop. */
    CHROMECAST_CONNECTED
}
