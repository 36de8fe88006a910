package co.cytero.videoapp

import org.robolectric.TestLifecycleApplication
import stub.server.StubServer
import java.lang.reflect.Method

/**
 * The app as Robolectric runs it (it takes "Test" + the manifest's application class when there is
 * one): the stub server starts before the app, as a device's backend is there before the app
 * starts, and is the app's API base URL and chat origin; it stops after each test.
 */
class TestCyteroApplication : CyteroApplication(), TestLifecycleApplication {
    lateinit var server: StubServer
        private set

    override fun onCreate() {
        server = StubServer.start()
        System.setProperty("cytero.apiBaseUrl", server.baseUrl())
        System.setProperty("cytero.pubNubOrigin", server.baseUrl())
        super.onCreate()
    }

    override fun beforeTest(method: Method) {}

    override fun prepareTest(test: Any) {}

    override fun afterTest(method: Method) = server.stop()
}
