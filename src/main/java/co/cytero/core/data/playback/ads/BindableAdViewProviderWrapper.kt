package co.cytero.core.data.playback.ads

import com.google.android.exoplayer2.source.ads.AdsLoader

/**
 * Lets a view-side provider be attached and detached; adViewProvider() yields null while unbound.
 */
interface BindableAdViewProviderWrapper : AdViewProviderWrapper {

    fun bind(adViewProvider: AdsLoader.AdViewProvider)

    fun unbind()

}
