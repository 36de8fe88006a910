package co.cytero.videoapp.playback.event

/** Receives the playing position (ms), every 500 ms while playing and at each seek. */
interface ProgressListener {
    fun onProgress(position: Long)
}
