package co.cytero.core.util

/** App-wide state shared by screens that are not injected. */
object AppManager {
    private val playbackInfoState = PlaybackInfoState()

    @JvmStatic
    fun getPlaybackInfoState(): PlaybackInfoState = playbackInfoState
}
