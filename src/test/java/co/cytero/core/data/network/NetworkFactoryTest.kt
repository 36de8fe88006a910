package co.cytero.core.data.network

import co.cytero.videoapp.api.CyteroApi
import okhttp3.Call
import okhttp3.Connection
import okhttp3.EventListener
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Test
import stub.server.StubServer
import java.io.IOException
import java.util.concurrent.TimeUnit

/** The one client that every backend API shares, against the stub server. */
class NetworkFactoryTest {

    private val server = StubServer.start()

    @After
    fun stop() = server.stop()

    @Test
    fun aCallCanceledAsItGetsItsNewConnectionLeavesTheNextCallAnswered() {
        val retrofit = NetworkFactory.retrofit(server.baseUrl())
        // Canceled just after connecting, before its request is sent, as a load that a new
        // session drops can be; the connection stays in the pool that all the APIs share.
        val canceling = (retrofit.callFactory() as OkHttpClient).newBuilder()
            .eventListener(object : EventListener() {
                override fun connectionAcquired(call: Call, connection: Connection) = call.cancel()
            })
            .build()
        assertThrows(IOException::class.java) {
            canceling.newCall(Request.Builder().url(server.baseUrl() + "clientInfo").build()).execute()
        }

        assertNotNull(retrofit.create(CyteroApi::class.java).getClientInfo().timeout(10, TimeUnit.SECONDS).blockingGet())
    }
}
