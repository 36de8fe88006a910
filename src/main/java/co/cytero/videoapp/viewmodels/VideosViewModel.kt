/*
 * Holds whether info is active as a Boolean stream that replays its latest value.
 */
package co.cytero.videoapp.viewmodels

import androidx.lifecycle.ViewModel
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class VideosViewModel : ViewModel() {

    /**
     * Starts at false, and each new subscriber gets the latest value at once.
     */
    private val infoActiveState = BehaviorSubject.createDefault(false)

    fun onInfoActiveState(): Observable<Boolean> {
        return infoActiveState
    }

    fun setInfoActiveState(active: Boolean) {
        infoActiveState.onNext(active)
    }
}
