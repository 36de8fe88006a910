/*
 * Fills ad URL templates by replacing bracketed tokens with device, app, session and screen
 * values. process builds a fresh token map on each call and lets the caller's extra values
 * override it on duplicate keys. It then replaces every occurrence of each token in turn. Tokens
 * with no entry stay in the URL unchanged.
 */
package tv.powr.core.data.playback.url

import android.os.Build
import android.webkit.WebSettings
import co.cytero.core.data.platform.ScreenSizeProvider
import co.cytero.core.data.platform.TimeProvider
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.data.Session
import co.cytero.videoapp.util.ApplicationSettings

class AdsUrlPlaceholdersProcessor(
        private val appSettings: ApplicationSettings,
        private val screenSizeProvider: ScreenSizeProvider,
        private val timeProvider: TimeProvider
) : UrlPlaceholdersProcessor {

    /**
     * For example, with a width of 1080, "w=[WIDTH]&cb=[CB]" becomes "w=1080&cb=" followed by the
     * current timestamp, because String.replace swaps every literal occurrence.
     */
    override fun process(url: String, additionalPlaceholders: Map<UrlPlaceholder, String>): String =
            (placeholders() + additionalPlaceholders).entries.fold(url) { newUrl, placeholderEntry ->
                newUrl.replace(placeholderEntry.key.value, placeholderEntry.value)
            }

    private fun placeholders(): Map<UrlPlaceholder, String> {
        val (width, height) = screenSizeProvider.provideSize()
        // A null user agent or missing client info becomes an empty string, so its token is
        // removed rather than left in place.
        val userAgent = WebSettings.getDefaultUserAgent(CyteroApplication.getInstance()) ?: ""
        val ip = Session.getInstance().getClientInfo()?.ip ?: ""

        return mapOf(
                UrlPlaceholder.ApplicationId to appSettings.appId,
                UrlPlaceholder.ApplicationVersion to appSettings.versionName,
                UrlPlaceholder.DeviceMake to Build.BRAND,
                UrlPlaceholder.DeviceModel to Build.MODEL,
                UrlPlaceholder.NielsenDeviceGroup to when {
                    // TV is checked first, so a device flagged as both TV and tablet reports TV.
                    appSettings.isTV -> "TV"
                    appSettings.isTablet -> "TAB"
                    else -> "PHN"
                },
                UrlPlaceholder.UserAgent to userAgent,
                UrlPlaceholder.WebAppUrl to appSettings.appWebDomain,
                UrlPlaceholder.PlayerHeight to height.toString(),
                UrlPlaceholder.PlayerWidth to width.toString(),
                UrlPlaceholder.CacheBuster to timeProvider.getTimestamp().toString(),
                UrlPlaceholder.DeviceId to Session.getInstance().gaid,
                UrlPlaceholder.IpAddress to ip,
                UrlPlaceholder.LimitAdTracking to (if (Session.getInstance().isLimitAdTracking) "1" else "0")
        )
    }
}
