/*
 * Maps an ad provider key to its URL builder, either through the injectable Impl or through the
 * static companion function that Impl delegates to.
 */
package co.cytero.videoapp.ads.url

import kotlin.jvm.JvmStatic

interface AdsUrlBuilderFactory {
    fun create(source: String): AdsURLBuilder?

    class Impl : AdsUrlBuilderFactory {
        override fun create(source: String): AdsURLBuilder? {
            return adsURLBuilder(source)
        }
    }

    companion object {

        @JvmStatic
        @Deprecated("Inject interface directly into constructor. Exists only for backport." ,
            ReplaceWith("AdsUrlBuilderFactory#create"))
        /**
         * Only these exact, case-sensitive keys match, and any other string yields null, so
         * callers must handle a missing builder.
         */
        fun adsURLBuilder(adsProvider: String): AdsURLBuilder? = when (adsProvider) {
            "doubleclick" -> DoubleclickAdsURLBuilder()
            "freewheel" -> FreewheelAdsURLBuilder()
            "ast" -> AdStackAdsURLBuilder()
            "spotx" -> SpotXAdsURLBuilder()
            else -> null
        }
    }
}
