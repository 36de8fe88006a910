/*
 * Exposes a single ExoPlayer AdsLoader instance to its users.
 */
package co.cytero.core.data.playback.ads

import com.google.android.exoplayer2.source.ads.AdsLoader

interface AdsLoaderWrapper {

    val adsLoader: AdsLoader

}
