/*
 * Runs the app's real local playback controller, taken from the app component, against a stub
 * server. Through the Robolectric application shadow it watches which services the controller
 * starts and stops. Playback begins with the UI attached, so no service may start. Disconnecting
 * the UI while playing must start PlaybackBackgroundService, which the test then creates from the
 * recorded intent to read its foreground notification. Stopping the local player must stop that
 * service again.
 */
package co.cytero.core.platform.service

import android.app.Notification
import co.cytero.core.data.playback.PlaybackController
import co.cytero.core.data.playback.PlaybackTestKit.Companion.video
import co.cytero.core.data.playback.PlaybackTestKit.Companion.waitUntil
import co.cytero.core.data.video.UrlData
import co.cytero.videoapp.CyteroApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stub.server.StubServer

/** The app's background playback service, as the app's component and PlaybackBackgroundUiServiceController run it. */
@RunWith(RobolectricTestRunner::class)
class PlaybackBackgroundServiceTest {
    private val server = StubServer.start()

    @After
    fun stop() = server.stop()

    @Test
    fun serviceStartsWhenTheScreenLeavesWhilePlayingAndStopsWithPlayback() {
        val app = CyteroApplication.getInstance()
        val shadowApp = shadowOf(app)
        val local = app.appComponent.provideLocalPlaybackController()
        val state = local.state.test()
        local.setPlayerEnable()
        val url = UrlData(UrlData.Url(server.baseUrl() + "hls/clip-1/master.m3u8", "hls"), false)
        local.startPlayVideo(PlaybackController.VideoViewData(url, video("clip-1"), null), 0, true)
        waitUntil { state.values().last() == PlaybackController.State.Playing }
        // While the UI is connected, playing must not start any service.
        assertNull(shadowApp.nextStartedService)
        // Drains the stop requests recorded so far, so the final wait only sees a stop made by
        // stopLocalPlayer.
        while (shadowApp.nextStoppedService != null) Unit

        local.handleUiDisconnected()
        waitUntil { shadowApp.peekNextStartedService() != null }
        val intent = shadowApp.nextStartedService
        assertEquals(PlaybackBackgroundService::class.java.name, intent.component!!.className)
        // Robolectric records start intents but does not run them, so the service is created and
        // sent its start command here.
        val service = Robolectric.buildService(PlaybackBackgroundService::class.java, intent).create().startCommand(0, 1).get()
        waitUntil { shadowOf(service).lastForegroundNotification != null }
        // The notification's title comes from the playing video's title.
        assertEquals("Video clip-1", shadowOf(service).lastForegroundNotification.extras.getString(Notification.EXTRA_TITLE))

        local.stopLocalPlayer()
        // Stopping the player must ask for the background service to stop.
        waitUntil { shadowApp.nextStoppedService?.component?.className == PlaybackBackgroundService::class.java.name }
    }
}
