package co.cytero.testing

import co.cytero.core.api.model.Consumer
import co.cytero.core.api.model.User
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.R
import co.cytero.videoapp.TestCyteroApplication
import co.cytero.videoapp.data.DataProvider
import co.cytero.videoapp.data.Session
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import org.junit.rules.ExternalResource
import stub.server.StubServer

/**
 * An app test's backend: the stub server that the test's app was started with (TestCyteroApplication),
 * with the chat's keys in the remote settings. The session and what the phone app shows
 * (DataProvider) are one per process and outlive each test's app, so every test leaves a guest
 * session and an empty DataProvider for the next one.
 */
class StubServerRule : ExternalResource() {
    val server: StubServer get() = (CyteroApplication.getInstance() as TestCyteroApplication).server

    override fun before() {
        // The live chat's keys, as the site's remote settings publish them; the app's start fetches them.
        val key = CyteroApplication.getInstance().getString(R.string.microsite).replace("-", "_")
        FirebaseRemoteConfig.getInstance().setValues(mapOf(key to CHAT_SETTINGS))
    }

    override fun after() {
        Session.getInstance().user = Gson().fromJson("""{"id": "guest-1", "anonymous": true}""", User::class.java)
        DataProvider.getInstance().apply {
            consumer = Consumer()
            channel = null
            currentVideo = null
        }
    }

    private companion object {
        const val CHAT_SETTINGS = """{"pubnub":{"enabled":true,"publishKey":"pub","subscribeKey":"sub"}}"""
    }
}
