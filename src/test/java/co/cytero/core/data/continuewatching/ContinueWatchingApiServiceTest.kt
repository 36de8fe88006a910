/*
 * Builds ContinueWatchingApiService.Impl over a Retrofit from NetworkFactory that points at a
 * freshly started stub server. It is given a token lambda, microsite "demo" and the default
 * pipelines. With a signed-in token the stub's continue row comes back in order. A request made
 * after the server has stopped yields a NetworkResult.Error instead of throwing.
 */
package co.cytero.core.data.continuewatching

import co.cytero.core.data.MicrositeProvider
import co.cytero.core.data.network.CommonPipelines
import co.cytero.core.data.network.NetworkFactory
import co.cytero.core.data.network.NetworkResult
import co.cytero.videoapp.api.CyteroApi
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import stub.server.StubServer

/** The continue-watching request against the stub backend, through the app's Retrofit. */
class ContinueWatchingApiServiceTest {

    private val server = StubServer.start()

    @After
    fun stop() = server.stop()

    private fun service(token: String?) = ContinueWatchingApiService.Impl(
        NetworkFactory.retrofit(server.baseUrl()) { token }.create(CyteroApi::class.java),
        MicrositeProvider.Impl { "demo" },
        CommonPipelines.Impl()
    )

    @Test
    fun signedInUserGetsTheirContinueRow() {
        val result = service("u1").requestContinueWatching().blockingGet()

        assertEquals(listOf("ep1-2", "clip-3"), (result as NetworkResult.Success).data.items!!.map { it.uid })
    }

    @Test
    fun failedRequestIsAnErrorResult() {
        val service = service("u1")
        // Stopped after the service is built, so the request itself fails to connect and the
        // pipeline has to turn that failure into an Error result.
        server.stop()

        assertTrue(service.requestContinueWatching().blockingGet() is NetworkResult.Error)
    }
}
