/*
 * Shows a small player bar for remote playback. It combines whether a remote player is present
 * with the queue's current video and reduces the two to the video to show, or None. On each change
 * it ends the previous controls. It then either hides the bar, or shows the video's thumbnail with
 * fresh player controls. The View hides its root when it is built, so the bar stays hidden until
 * the first video arrives.
 */
package co.cytero.videoapp.ui.viewmodel.playback.remote

import android.view.ViewGroup

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.api.model.Thumbnail
import co.cytero.core.data.entity.PlayingVideoEntity
import co.cytero.core.data.playback.PlaybackQueueController
import co.cytero.core.data.playback.RemotePlaybackController
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.extenstions.find
import co.cytero.extenstions.setVisible
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.newChildDisposable
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.view.CyteroImageView
import co.cytero.videoapp.ui.viewmodel.playback.controls.PlayerControls
import co.cytero.videoapp.ui.viewmodel.playback.controls.PlayerControlsViewModelFactory

import com.gojuno.koptional.None
import com.gojuno.koptional.Optional
import com.gojuno.koptional.Some

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

/**
 * The small player bar shown while a video plays on a cast device: the video's picture under the
 * remote controls, shown only while a remote player is connected and a video is queued.
 */
object MiniRemotePlayer {

    interface View {
        fun setVisible(visible: Boolean)
        fun setPreview(thumbnail: Thumbnail?)
        fun createPlayerControlsView(): PlayerControls.View

        class Impl(private val view: android.view.View) : View {
            private val previewView = view.find<CyteroImageView>(R.id.video_preview)
            private val controlsContainer = view.find<ViewGroup>(R.id.view_player_controls)
            private val bufferingView = view.find<android.view.View>(R.id.player_buffering)
            private val toolbar = view.find<android.view.View>(R.id.toolbar)

            init {
                view.setVisible(false)
            }

            override fun setVisible(visible: Boolean) = view.setVisible(visible)

            override fun setPreview(thumbnail: Thumbnail?) = previewView.showThumbnail(thumbnail)

            // The controls remove every child of their container when they end, the toolbar
            // included, so it is put back for the next video.
            override fun createPlayerControlsView(): PlayerControls.View {
                // The toolbar's parent is null once the controls have removed it. Adding it only
                // then avoids adding a view that already has a parent, which Android rejects.
                if (toolbar.parent == null) controlsContainer.addView(toolbar)
                return PlayerControls.View.Impl(controlsContainer, bufferingView)
            }
        }
    }

    interface ViewModel : Disposable {
        class Impl(
            view: View,
            remotePlaybackController: RemotePlaybackController,
            playbackQueueController: PlaybackQueueController,
            schedulersSet: SchedulersSet,
            playerControlsViewModelFactory: PlayerControlsViewModelFactory
        ) : BaseViewModel(), ViewModel {

            /**
             * Holds the controls of the current video. It is cleared on each change, so one set of
             * controls exists at a time.
             */
            private val controls = newChildDisposable()

            init {
                // combineLatest emits only after both sources have emitted. Example: connected
                // with video V gives Some(V), and disconnected gives None whatever is queued.
                // distinctUntilChanged then skips a repeat, such as a queue change while
                // disconnected.
                this += Observables.combineLatest(
                    remotePlaybackController.remoteVideoPlayer.map { it is Some },
                    playbackQueueController.currentVideo
                )
                    .map { (connected, video) -> if (connected) video else None }
                    .distinctUntilChanged()
                    .observeOn(schedulersSet.main)
                    .subscribeNoErrors { playing: Optional<PlayingVideoEntity> ->
                        controls.clear()
                        val video = playing.toNullable()
                        if (video == null) {
                            view.setVisible(false)
                        } else {
                            view.setVisible(true)
                            // The thumbnail may be null, in which case the preview clears its
                            // image.
                            view.setPreview(video.video.thumbnail)
                            // The bar never goes full screen.
                            controls += playerControlsViewModelFactory.createPlayerControls(
                                view.createPlayerControlsView(), video, Observable.just(false)
                            )
                        }
                    }
            }
        }
    }
}
