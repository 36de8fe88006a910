package co.cytero.videoapp.util

/** Log tags of the phone app. */
object LogTags {
    const val VIEW_MODEL = "ViewModel"
    const val PLAYBACK = "Playback"
    const val LOCAL_PLAYBACK = "LocalPlayback"
    const val CHROMECAST = "Chromecast"
}
