package co.cytero.testing

import co.cytero.core.CoreApplication
import co.cytero.core.api.model.Consumer
import co.cytero.core.api.model.User
import co.cytero.videoapp.data.DataProvider
import co.cytero.videoapp.data.Session
import com.google.gson.Gson
import org.junit.rules.ExternalResource
import stub.server.StubServer

/**
 * An app test's backend: the stub server, set as the app's API base URL. The session and what
 * the phone app shows (DataProvider) are one per process and outlive each test's app, so every
 * test leaves a guest session and an empty DataProvider for the next one.
 */
class StubServerRule : ExternalResource() {
    lateinit var server: StubServer
        private set

    override fun before() {
        server = StubServer.start()
        CoreApplication.config.apiBaseUrl = server.baseUrl()
    }

    override fun after() {
        server.stop()
        Session.getInstance().user = Gson().fromJson("""{"id": "guest-1", "anonymous": true}""", User::class.java)
        DataProvider.getInstance().apply {
            consumer = Consumer()
            channel = null
            currentVideo = null
        }
    }
}
