/*
 * Exposes an ExoPlayer ad view provider that may be null.
 */
package co.cytero.core.data.playback.ads

import com.google.android.exoplayer2.ui.AdViewProvider

interface AdViewProviderWrapper {

    fun adViewProvider(): AdViewProvider?

}
