/*
 * Adds binding and unbinding of the ad view provider the wrapper returns.
 */
package co.cytero.core.data.playback.ads

import com.google.android.exoplayer2.ui.AdViewProvider

interface BindableAdViewProviderWrapper : AdViewProviderWrapper {

    fun bind(adViewProvider: AdViewProvider)

    fun unbind()

}
