package co.cytero.videoapp.playback

/** Where the legacy player plays: on the device or on a cast device. */
enum class PlaybackDestination {
    LOCAL,
    CAST
}
