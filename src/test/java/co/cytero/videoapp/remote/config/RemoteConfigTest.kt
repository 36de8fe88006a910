/*
 * Checks that AppComponent's remote config, once fetched and activated, turns the JSON stored
 * under the microsite's key into the app's remote settings. A later value that does not parse
 * leaves the earlier settings in place.
 */
package co.cytero.videoapp.remote.config

import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.R
import co.cytero.videoapp.remote.config.model.RemotePubNubConfiguration
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The fetched document under the microsite's key becomes the app's remote settings. */
@RunWith(RobolectricTestRunner::class)
class RemoteConfigTest {

    @Test
    fun fetchedSettingsReachTheAppAndABrokenDocumentKeepsThem() {
        val app = CyteroApplication.getInstance()
        // The key is the microsite string with dashes replaced by underscores.
        val key = app.getString(R.string.microsite).replace("-", "_")
        val config = app.appComponent.remoteConfig()
        // Before the first fetch there is no pubnub section.
        assertNull(app.remoteSettings.pubnub)

        FirebaseRemoteConfig.getInstance().setValues(mapOf(key to """{"pubnub":{"enabled":true,"publishKey":"pub","subscribeKey":"sub"}}"""))
        config.fetchAndActivateSettings().blockingGet()
        val expected = RemotePubNubConfiguration(true, "pub", "sub")
        assertEquals(expected, app.remoteSettings.pubnub)

        FirebaseRemoteConfig.getInstance().setValues(mapOf(key to "{broken"))
        // The broken value does not replace the settings, and the fetch returns the previous ones.
        assertEquals(expected, config.fetchAndActivateSettings().blockingGet().pubnub)
    }
}
