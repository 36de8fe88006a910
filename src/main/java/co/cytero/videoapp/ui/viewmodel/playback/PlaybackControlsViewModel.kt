/*
 * Decides when the playback controls should hide themselves. autoHideControls is recomputed on
 * every relevant input and is true only while the videos screen is visible, playback is local,
 * hiding is not locked and the user is not touching the controls. Inputs are the touch and lock
 * calls, screen visibility through LiveData, and orientation, playback state, destination and seek
 * events from the repositories. Callers hide the controls on onAutoHideControlsRequired.
 */
package co.cytero.videoapp.ui.viewmodel.playback

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import co.cytero.core.util.DPLog
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.repositories.IOrientationRepository
import co.cytero.videoapp.repositories.IPlaybackRepository

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject

import java.util.concurrent.TimeUnit

import javax.inject.Inject

@Deprecated("Will be removed")
class PlaybackControlsViewModel : ViewModel() {

    @Inject
    lateinit var orientationRepository: IOrientationRepository

    @Inject
    lateinit var playbackRepository: IPlaybackRepository

    private val compositeDisposable: CompositeDisposable = CompositeDisposable()

    private var userUseControls = false

    private var lockHiding = false

    /**
     * Starts at false, so requireValue in refreshAutoHideControls has a value before any
     * visibility call.
     */
    private val videosScreenVisible: MutableLiveData<Boolean> = MutableLiveData<Boolean>().default(false)

    private val autoHideControls : BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

    private fun refreshAutoHideControls() {
        val isVideoScreenVisible = videosScreenVisible.requireValue()
        val isLocalPlayback = playbackRepository.isPlayingLocally()
        DPLog.d("Controls refresh isVideoScreenVisible: $isVideoScreenVisible, isLocalPlayback: $isLocalPlayback")
        autoHideControls.onNext(isVideoScreenVisible && isLocalPlayback && !lockHiding && !userUseControls)
    }

    init {
        // Injection must come first, because observeForever calls the observer at once with the
        // current false value, and that call reads playbackRepository.
        CyteroApplication.getInstance().appComponent.inject(this)
        videosScreenVisible.observeForever {refreshAutoHideControls()}
        // distinctUntilChanged skips repeated state and destination values, while each orientation
        // and seek event triggers a refresh.
        val sources = Observable.merge(
            orientationRepository.onOrientationChanged(),
            playbackRepository.getPlaybackState().distinctUntilChanged(),
            playbackRepository.getPlaybackDestination().distinctUntilChanged(),
            playbackRepository.onSeek()
        )
        compositeDisposable.add(sources
            .subscribe { refreshAutoHideControls() })
    }

    fun onSurfaceClicked() = refreshAutoHideControls()

    fun onTouchUp(){
        userUseControls = false
        refreshAutoHideControls()
    }

    fun onTouchDown() {
        userUseControls = true
        refreshAutoHideControls()
    }

    fun onVideoSelected() = refreshAutoHideControls()

    fun onSettingsApplied() = refreshAutoHideControls()

    fun lockHiding() {
        DPLog.dtrace(3, "Controls lock")
        lockHiding = true
        refreshAutoHideControls()
    }

    fun unlockHiding() {
        DPLog.dtrace(3, "Controls unlock")
        lockHiding = false
        refreshAutoHideControls()
    }

    fun setVideosScreenVisibility(visible: Boolean) {
        videosScreenVisible.value = visible
    }

    /**
     * Emits true only after 5 seconds without a new value. For example, true at 0 s followed by a
     * touch-down false at 2 s restarts the wait, and that false is then filtered out, so nothing
     * hides.
     */
    fun onAutoHideControlsRequired() = autoHideControls.debounce(5, TimeUnit.SECONDS).filter { it }

    override fun onCleared() {
        compositeDisposable.clear()
        super.onCleared()
    }
}

/**
 * Sets the value and returns the same LiveData, so it can be used inside an initializer.
 */
fun <T : Any> MutableLiveData<T>.default(initialValue: T) = apply {
    value = initialValue
}

fun <T : Any> MutableLiveData<T>.requireValue() = value as T
