package co.cytero.videoapp.ads

import com.google.ads.interactivemedia.v3.api.AdsManager

/** The player an ad plays over: its position and duration, and the loaded ads. */
interface IAdsPlayerConnector : IAdsSurfaceConnector {
    fun getDuration(): Long
    fun getCurrentPosition(): Long
    fun onIMAAdsLoaded(adsManager: AdsManager)
}
