package co.cytero.videoapp.playback.chromecast

/** Told when a cast session starts (or resumes) and when it ends. */
interface ChromecastListener {
    fun onChromecastConnected()
    fun onChromecastDisconnected()
}
