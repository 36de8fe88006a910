/*
 * Holds the ad view provider that was bound last. After unbind, adViewProvider() returns null
 * until the next bind.
 */
package co.cytero.core.data.playback.ads

import com.google.android.exoplayer2.ui.AdViewProvider

class BindableAdViewProviderWrapperImpl : BindableAdViewProviderWrapper {

    private var adViewProvider: AdViewProvider? = null

    override fun bind(adViewProvider: AdViewProvider) {
        this.adViewProvider = adViewProvider
    }

    override fun unbind() {
        this.adViewProvider = null
    }

    override fun adViewProvider(): AdViewProvider? = adViewProvider

}
