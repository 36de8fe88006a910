/*
 * Builds one IMA ads loader with debug mode off, and forwards its ad events and ad errors to the
 * given sources.
 */
package co.cytero.core.data.playback.ads

import android.content.Context
import co.cytero.core.data.playback.ads.events.AdErrorSource
import co.cytero.core.data.playback.ads.events.AdEventSource
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader
import com.google.android.exoplayer2.source.ads.AdsLoader

class AdsLoaderWrapperImpl(
    context: Context,
    adEventSource: AdEventSource,
    adErrorSource: AdErrorSource
) : AdsLoaderWrapper {

    /**
     * Created once when the wrapper is constructed, so every read of adsLoader returns the same
     * loader.
     */
    override val adsLoader: AdsLoader = ImaAdsLoader.Builder(context)
        .setAdEventListener(adEventSource)
        .setAdErrorListener(adErrorSource)
        .setDebugModeEnabled(false)
        .build()

}
