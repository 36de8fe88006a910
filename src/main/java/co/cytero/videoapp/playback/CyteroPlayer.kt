package co.cytero.videoapp.playback

import co.cytero.videoapp.util.PlaybackState

/** A player of the legacy playback (the local ExoPlayer one or the cast one). */
abstract class CyteroPlayer {
    /** Where the next video starts, in ms; 0 = from the start. */
    protected var mInitPosition: Long = 0

    abstract val isAlive: Boolean
    abstract val currentPosition: Long
    abstract val duration: Long
    abstract val isPlaying: Boolean
    abstract val playbackState: PlaybackState

    fun setInitPosition(position: Long) {
        mInitPosition = position
    }
}
