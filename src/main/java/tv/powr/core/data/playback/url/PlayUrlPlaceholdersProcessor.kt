/*
 * Replaces placeholders in a play URL with app and device values taken from ApplicationSettings,
 * together with the values the caller passes.
 */
package tv.powr.core.data.playback.url

import android.os.Build
import co.cytero.videoapp.util.ApplicationSettings

/**
 * Fills the app and device placeholders of play URLs; the caller gives the video's ([CID]) and
 * the user's ([USER_ID]).
 */
class PlayUrlPlaceholdersProcessor(private val applicationSettings: ApplicationSettings) : UrlPlaceholdersProcessor {

    /**
     * Map plus keeps the right-hand value on a duplicate key, so a caller's value overrides the
     * built-in one. The built-in map is rebuilt on every call.
     */
    override fun process(url: String, additionalPlaceholders: Map<UrlPlaceholder, String>): String =
        (placeholders() + additionalPlaceholders).entries.fold(url) { result, (placeholder, value) ->
            result.replace(placeholder.value, value)
        }

    private fun placeholders(): Map<UrlPlaceholder, String> = with(applicationSettings) {
        // Both the application id and the app bundle get appId, and both version placeholders get
        // versionName. The device group is TV when isTV is true, else TAB for a tablet, else PHN.
        // TV wins if both flags are true.
        mapOf(
            UrlPlaceholder.ApplicationId to appId,
            UrlPlaceholder.AppBundle to appId,
            UrlPlaceholder.ApplicationVersion to versionName,
            UrlPlaceholder.AppVersion to versionName,
            UrlPlaceholder.AppStoreUrl to appStoreUrl,
            UrlPlaceholder.WebAppUrl to appWebDomain,
            UrlPlaceholder.DeviceMake to Build.BRAND,
            UrlPlaceholder.DeviceModel to Build.MODEL,
            UrlPlaceholder.NielsenDeviceGroup to if (isTV) "TV" else if (isTablet) "TAB" else "PHN"
        )
    }
}
