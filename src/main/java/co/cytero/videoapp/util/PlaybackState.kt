package co.cytero.videoapp.util

/** The state of the legacy players (PlaybackManager's local and cast players). */
enum class PlaybackState {
    IDLE,
    PREPARING,
    PREPARED,
    PLAYING,
    PAUSED,
    /** Paused by the app (the screen left), not by the user. */
    AUTO_PAUSED,
    /** Paused because another player (the cast device) took over. */
    INACTIVE;

    fun isPlaying(): Boolean = this == PLAYING
}
