/*
 * Keeps the playback state and destination in BehaviorSubjects, so each subscriber gets the
 * current value first, starting at IDLE and LOCAL. Setters push values in, and getters hand out
 * the subjects themselves as Observables.
 */
package co.cytero.videoapp.repositories

import co.cytero.videoapp.playback.PlaybackDestination
import co.cytero.videoapp.util.PlaybackState
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

/** The legacy player's state, destination and seeks, as PlaybackManager reports them. */
interface IPlaybackRepository {
    fun isPlayingLocally(): Boolean
    fun getPlaybackState(): Observable<PlaybackState>
    fun getPlaybackDestination(): Observable<PlaybackDestination>
    fun onSeek(): Observable<Long>
    fun setPlaybackState(state: PlaybackState)
    fun setPlaybackDestinationState(destination: PlaybackDestination)
    fun setLastSeek(position: Long)

    class Impl : IPlaybackRepository {
        private val state = BehaviorSubject.createDefault(PlaybackState.IDLE)
        private val destination = BehaviorSubject.createDefault(PlaybackDestination.LOCAL)
        // A PublishSubject has no replay, so a seek set before anyone subscribes is lost and
        // subscribers get only positions set after they subscribe.
        private val seeks = PublishSubject.create<Long>()

        // Reads the subject's current value synchronously; it stays true until
        // setPlaybackDestinationState moves the destination off LOCAL.
        override fun isPlayingLocally() = destination.value == PlaybackDestination.LOCAL
        override fun getPlaybackState(): Observable<PlaybackState> = state
        override fun getPlaybackDestination(): Observable<PlaybackDestination> = destination
        override fun onSeek(): Observable<Long> = seeks
        override fun setPlaybackState(state: PlaybackState) = this.state.onNext(state)
        override fun setPlaybackDestinationState(destination: PlaybackDestination) = this.destination.onNext(destination)
        override fun setLastSeek(position: Long) = seeks.onNext(position)
    }
}
