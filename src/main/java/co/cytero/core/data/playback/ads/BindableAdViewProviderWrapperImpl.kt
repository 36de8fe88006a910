package co.cytero.core.data.playback.ads

import com.google.android.exoplayer2.source.ads.AdsLoader

class BindableAdViewProviderWrapperImpl : BindableAdViewProviderWrapper {

    /**
     * Null until bind and after unbind; a second bind replaces the earlier provider.
     */
    private var adViewProvider: AdsLoader.AdViewProvider? = null

    override fun bind(adViewProvider: AdsLoader.AdViewProvider) {
        this.adViewProvider = adViewProvider
    }

    override fun unbind() {
        this.adViewProvider = null
    }

    override fun adViewProvider(): AdsLoader.AdViewProvider? = adViewProvider

}
