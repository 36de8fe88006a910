package co.cytero.videoapp.ads

/** The size of the surface ads are shown on (the [WIDTH] and [HEIGHT] of ad URLs). */
interface IAdsSurfaceConnector {
    fun getVideoPlayerWidth(): Int
    fun getVideoPlayerHeight(): Int
}
