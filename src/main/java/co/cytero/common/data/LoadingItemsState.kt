/*
 * Tracks the paging load state of each item by its id. Callers mark a start, then done or error;
 * the last two also push the id to a shared stream, which onItemChanged filters down to one id.
 */
package co.cytero.common.data

import co.cytero.core.api.model.response.IVideosResponse
import io.reactivex.ObservableSource
import io.reactivex.subjects.PublishSubject
import tv.powr.logger.Log

open class LoadingItemsState {

    private val loadingState = HashMap<String, State>()

    private val itemChangedSubject: PublishSubject<String> = PublishSubject.create()

    fun onLoadingStart(itemId: String) {
        Log.d { "Loading start for: $itemId" }
        // No change notification here: listeners are only told about finished loads
        loadingState[itemId] = State.LOADING
    }

    fun onLoadingDone(itemId: String, response: IVideosResponse<*>) {
        Log.d { "Loading done for: $itemId" }
        // A response that has more pages goes back to IDLE so another page can be fetched;
        // otherwise the item is marked fully loaded.
        loadingState[itemId] = if (response.hasMore()) State.IDLE else State.ALL_DATA_LOADED
        itemChangedSubject.onNext(itemId)
    }

    fun onLoadingError(itemId: String, throwable: Throwable) {
        Log.e(throwable) { "Loading error for: $itemId" }
        loadingState[itemId] = State.FAIL_LOADING
        itemChangedSubject.onNext(itemId)
    }

    fun getState(itemId: String): State {
        // Ids that were never marked report DEF.
        return loadingState[itemId] ?: State.DEF
    }

    fun onItemChanged(baseItemId: String): ObservableSource<String> {
        // PublishSubject does not replay, so a subscriber only sees changes made after it
        // subscribes.
        return itemChangedSubject
            .filter { itemId -> itemId == baseItemId }
    }

    enum class State {
        DEF, IDLE, LOADING, ALL_DATA_LOADED, FAIL_LOADING
    }

}
