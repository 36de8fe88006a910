/*
 * Runs background video playback inside an Android service: a view model connects a local playback
 * controller to a view that owns an ExoPlayer notification and a media session. The view model
 * gives the controller's player to the view and feeds it each present current video. It stops the
 * local player when the notification's stop action fires or the service holder reports the task
 * removed. Posting the notification makes the service foreground and emits becameForeground; if
 * the starter's invalidateRunningState then returns true, the view model disposes itself. Disposal
 * calls view.destroy, which releases the session and stops the service.
 */
package co.cytero.core.platform.service.viewmodel

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.graphics.Bitmap
import android.support.v4.media.session.MediaSessionCompat

import co.cytero.core.data.entity.VideoInfoEntity
import co.cytero.core.data.playback.LocalPlaybackController
import co.cytero.core.platform.BackgroundServiceStarter
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.core.util.ServiceHolder
import co.cytero.extenstions.dpToPx
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.activity.PlaybackActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.gojuno.koptional.rxjava2.filterSome
import com.google.android.exoplayer2.DefaultControlDispatcher
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.google.android.exoplayer2.ui.PlayerNotificationManager

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

object  PlaybackBackground {
    interface ViewModel : Disposable {
        class Impl(
                serviceHolder: ServiceHolder,
                playbackController: LocalPlaybackController,
                backgroundServiceStarter: BackgroundServiceStarter,
                private val view: PlaybackBackground.View
        ) : BaseViewModel(), PlaybackBackground.ViewModel {
            init {
                // Disposing the view model, whether from outside or from the becameForeground
                // check below, tears down the view through destroy.
                this += Observables.doOnDispose(view::destroy)
                view.initPlayer(playbackController.player.player)
                // filterSome passes only present values, so an empty value leaves the previous
                // video, with its title and icon, in place.
                this += playbackController.currentVideo.filterSome().subscribeNoErrors(view::setData)
                // A stop from the notification controls and removal of the task both end in
                // stopLocalPlayer.
                val onStop = Observable.merge(view.onStopPlayer, serviceHolder.taskRemoved)
                this += onStop.subscribeNoErrors { playbackController.stopLocalPlayer() }
                this += view.becameForeground.subscribeNoErrors {
                    // Only a true result ends this view model; a false one keeps everything
                    // running until the next notification post.
                    if (backgroundServiceStarter.invalidateRunningState(serviceHolder.service)) {
                        dispose()
                    }
                }
            }
        }
    }

    interface View {
        val onStopPlayer: Observable<Unit>
        val becameForeground: Observable<Unit>
        fun initPlayer(player: Player)
        fun destroy()
        fun setData(video: VideoInfoEntity)

        /**
         * Builds the notification manager, media session and connector once in init; initPlayer
         * attaches a player to them and destroy detaches and releases them.
         */
        class Impl(private val service: Service) : View {
            private val MEDIA_SESSION_TAG = "MEDIA_SESSION_TAG"
            // Set by setData and read each time the notification content is rebuilt; while null,
            // the title is empty and no icon is loaded.
            private var video: VideoInfoEntity? = null
            // PublishSubject delivers only to current subscribers, so an emission is lost if no
            // subscriber exists yet.
            override val onStopPlayer = PublishSubject.create<Unit>()
            override val becameForeground = PublishSubject.create<Unit>()
            private val playerNotificationManager: PlayerNotificationManager
            private val mediaSessionCompat = MediaSessionCompat(service, MEDIA_SESSION_TAG)
            private val mediaSessionConnector: MediaSessionConnector


            // Target width in pixels for the thumbnail URL: 160 dp scaled to this service's
            // display density.
            private val largeIconWidth = 160.dpToPx(service)

            init {
                val notificationListener = object : PlayerNotificationManager.NotificationListener {
                    override fun onNotificationPosted(notificationId: Int, notification: Notification, ongoing: Boolean) {
                        // Runs on every post, so the service stays foreground with the latest
                        // notification, and each post emits becameForeground again.
                        service.startForeground(notificationId, notification)
                        becameForeground.onNext(Unit)
                    }

                    override fun onNotificationCancelled(notificationId: Int, dismissedByUser: Boolean) {
                        // Passing true also removes the notification when leaving the foreground
                        // state.
                        service.stopForeground(true)
                    }
                }

                val descriptionAdapter = object : PlayerNotificationManager.MediaDescriptionAdapter {
                    // Built once and reused; a tap on the notification opens PlaybackActivity.
                    private val pendingIntent = PendingIntent.getActivity(service, 0, Intent(service, PlaybackActivity::class.java), PendingIntent.FLAG_UPDATE_CURRENT)
                    private val cacheBitmapCallback = CacheBitmapCallback()

                    override fun getCurrentContentTitle(player: Player): String {
                        return video?.title ?: ""
                    }

                    override fun createCurrentContentIntent(player: Player): PendingIntent? {
                        return pendingIntent
                    }

                    // Uses the title as the content text too, and is null while no video is set.
                    override fun getCurrentContentText(player: Player): String? {
                        return video?.title
                    }

                    // Returns the cached icon if it matches the current url, otherwise loads it asynchronously
                    override fun getCurrentLargeIcon(player: Player, callback: PlayerNotificationManager.BitmapCallback): Bitmap? {
                        val imageUrl = getImageUrl()

                        // A hit needs both a matching URL and a loaded bitmap; when the video
                        // changes, its URL differs and a new load starts.
                        if(cacheBitmapCallback.url == imageUrl && cacheBitmapCallback.bitmap != null) {
                            return cacheBitmapCallback.bitmap
                        } else if (imageUrl == null) {
                            return null
                        } else {
                            // Stored on the shared cache object, so when Glide finishes, onBitmap
                            // both caches the result and hands it to the notification manager.
                            cacheBitmapCallback.callback = callback
                            Glide.with(service)
                                    .asBitmap()
                                    .load(imageUrl)
                                    .addListener(LargeIconRequestListener(cacheBitmapCallback, imageUrl))
                                    .submit()

                            // The notification shows no icon until the bitmap arrives through the
                            // stored callback.
                            return null
                        }
                    }

                    private fun getImageUrl(): String? {
                        return video?.thumbnail?.getUrl(largeIconWidth)
                    }
                }

                val controlDispatcher = object : DefaultControlDispatcher() {
                    // Emits onStopPlayer before the default stop handling runs.
                    override fun dispatchStop(player: Player, reset: Boolean): Boolean {
                        onStopPlayer.onNext(Unit)
                        return super.dispatchStop(player, reset)
                    }
                }

                // The integer is the notification id that onNotificationPosted later passes to
                // startForeground.
                playerNotificationManager = PlayerNotificationManager.createWithNotificationChannel(
                        service,
                        "NOTIFICATION_CHANNEL",
                        R.string.background_playback,
                        0x204b,
                        descriptionAdapter,
                        notificationListener
                )

                playerNotificationManager.apply {
                    setSmallIcon(R.drawable.pw_notification)
                    // Rewind and fast forward each jump 15 seconds.
                    setRewindIncrementMs(15000)
                    setFastForwardIncrementMs(15000)
                    setControlDispatcher(controlDispatcher)
                    // Previous and next actions are hidden; play and pause are shown.
                    setUseNavigationActions(false)
                    setUsePlayPauseActions(true)
                }

                mediaSessionCompat.also {
                    // Gives the notification this session's token so its media controls are tied
                    // to the session.
                    playerNotificationManager.setMediaSessionToken(it.sessionToken)
                }

                mediaSessionConnector = MediaSessionConnector(mediaSessionCompat)
            }

            override fun setData(video: VideoInfoEntity) {
                this.video = video
            }

            override fun initPlayer(player: Player) {
                // The session is activated before the player is attached to the notification and
                // the connector.
                mediaSessionCompat.isActive = true
                playerNotificationManager.setPlayer(player)
                mediaSessionConnector.setPlayer(player)
            }

            // Reverses initPlayer: the session is deactivated and released and the notification
            // manager detached; the service then leaves the foreground and stops itself.
            override fun destroy() {
                mediaSessionCompat.isActive = false
                // The connector lets go of the player before the session it writes to is released.
                mediaSessionConnector.setPlayer(null)
                mediaSessionCompat.release()
                playerNotificationManager.setPlayer(null)
                service.stopForeground(true)
                service.stopSelf()
            }
        }

        /**
         * Returning true in both methods tells Glide the event is handled. On failure nothing is
         * called, so no icon is shown and the cache keeps its previous entry.
         */
        private class LargeIconRequestListener(private val callback: CacheBitmapCallback, private val url: String) : RequestListener<Bitmap> {

            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                return true
            }

            override fun onResourceReady(resource: Bitmap, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                callback.onBitmap(resource, url)
                return true
            }
        }

        /**
         * Single-entry cache keyed by URL, shared by the description adapter and the Glide
         * listener.
         */
        private class CacheBitmapCallback() {
            var bitmap: Bitmap? = null
                private set
            var callback: PlayerNotificationManager.BitmapCallback? = null
            var url: String? = null
                private set

            fun onBitmap(bitmap: Bitmap, url: String) {
                this.bitmap = bitmap
                this.url = url
                // Passes the bitmap to the most recently stored callback, if there is one.
                callback?.onBitmap(bitmap)
            }
        }
    }
}
