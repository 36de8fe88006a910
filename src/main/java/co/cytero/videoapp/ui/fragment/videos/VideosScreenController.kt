/*
 * Connects the videos screen's toolbar and watch-later actions to routing and storage through Rx
 * streams that are set up once in the constructor and disposed with the screen. Info clicks open
 * details for the current video within its playlist, or its channel if there is no playlist. Share
 * clicks pass the current video to the fragment. Watch-later clicks from the fragment and from the
 * toolbar are merged and checked against the session type. They then toggle the current video's
 * saved state or open the auth screen. After a toggle, updateWatchLater emits and the toolbar's
 * active flag is recomputed from storage.
 */
package co.cytero.videoapp.ui.fragment.videos

import androidx.lifecycle.ViewModelProviders
import co.cytero.core.api.model.VideoGroup
import co.cytero.core.api.model.VideoItem
import co.cytero.core.data.auth.SessionTypeSource
import co.cytero.core.data.watchlater.WatchLaterSource
import co.cytero.extenstions.rx2.mapToLatestFrom
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.videoapp.MainActivity
import co.cytero.videoapp.R
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.data.DataProvider
import co.cytero.videoapp.ui.MainRouter
import co.cytero.videoapp.ui.base.BaseScreenController
import co.cytero.videoapp.viewmodels.ToolbarViewModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject

class VideosScreenController(
        videosFragment: VideosFragment
) : BaseScreenController(videosFragment) {

    /**
     * Scoped to the activity, so the toolbar owner and this controller share one instance.
     */
    private val mToolbarViewModel: ToolbarViewModel =
        ViewModelProviders.of(videosFragment.requireActivity()).get(ToolbarViewModel::class.java)

    /**
     * Null when the fragment isn't hosted by a MainActivity; every routing call below then does
     * nothing.
     */
    private val mRouter: MainRouter? = (videosFragment.activity as? MainActivity)?.router

    /**
     * Filled by the inject call in init, which must run before the streams below read these
     * fields.
     */
    @Inject lateinit var sessionSource: SessionTypeSource
    @Inject lateinit var watchLaterSource: WatchLaterSource

    private val watchLaterClicked = PublishSubject.create<Unit>()
    private val updateWatchLaterSubject = PublishSubject.create<Unit>()
    /**
     * Read-only view of the subject; the toggle path pushes into it and the toolbar refresh below
     * listens to it.
     */
    val updateWatchLater: Observable<Unit> = updateWatchLaterSubject

    init {
        CyteroApplication.getInstance().appComponent.inject(this)

        disposeOnDestroy(mToolbarViewModel.onToolbarViewClicked()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { viewId ->
                    if (viewId == R.id.btn_info) {
                        val currentVideo = DataProvider.getInstance().currentVideo
                        val channel = DataProvider.getInstance().channel
                        val playlist = DataProvider.getInstance().playlist
                        if (currentVideo != null) {
                            onVideoInfoClicked(playlist ?: channel, currentVideo)
                        }
                    } else if (viewId == R.id.share_video) {
                        videosFragment.shareVideo(DataProvider.getInstance().currentVideo)
                    }
                })

        disposeOnDestroy(updateWatchLater
                .map {
                    // True only when a current video exists and storage reports it saved; no video
                    // yields false.
                    DataProvider.getInstance().currentVideo?.let { currentVideo ->
                        watchLaterSource.isSaved(currentVideo.uid)
                    } == true
                }
                .subscribeNoErrors { isActive ->
                    mToolbarViewModel.setWatchLaterActive(isActive)
                })

        val watchLaterClicks = Observable.merge(watchLaterClicked, mToolbarViewModel.watchLaterClicked)

        disposeOnDestroy(watchLaterClicks
                .mapToLatestFrom(sessionSource.sessionType)
                .map {
                    // Saved state is read before the toggle so the subscriber knows which way to
                    // flip: a saved video is removed, an unsaved one is saved.
                    Pair(it.isAuthorized, DataProvider.getInstance().currentVideo?.let { video ->
                        watchLaterSource.isSaved(video.uid)
                    } == true)
                }
                .subscribeNoErrors {
                    val isAuthorized = it.first
                    val isSaved = it.second
                    if (isAuthorized) {
                        val currentVideo = DataProvider.getInstance().currentVideo
                        currentVideo?.let { video ->
                            if (isSaved) {
                                watchLaterSource.remove(video)
                            } else {
                                watchLaterSource.save(video)
                            }
                        }
                        // Emits even when there is no current video, so the toolbar flag is
                        // refreshed on every authorized click.
                        updateWatchLaterSubject.onNext(Unit)
                    } else {
                        // Users without authorization get the auth screen instead, and nothing is
                        // saved.
                        mRouter?.showAuthScreen("from_watch_later", false, 1098)
                    }
                })
    }

    fun onVideoInfoClicked(videoGroup: VideoGroup, videoItem: VideoItem) {
        mRouter?.showInfo(videoGroup, videoItem)
    }

    /**
     * Feeds the same merged stream as toolbar watch-later clicks.
     */
    fun onWatchLaterClicked() {
        watchLaterClicked.onNext(Unit)
    }
}
