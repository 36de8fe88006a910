/*
 * Drives one LoadingItemsState through a start, two finished pages, an error and a load under
 * another key, checking the state of "row" after each call and what reaches its change stream. The
 * two pages both return the same single item and differ only in hasMore, so that flag alone moves
 * the state between IDLE and ALL_DATA_LOADED here.
 */
package co.cytero.common.data

import co.cytero.common.data.LoadingItemsState.State
import co.cytero.core.api.model.response.IVideosResponse
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoadingItemsStateTest {

    private fun page(more: Boolean) = object : IVideosResponse<String> {
        override fun receivedItems() = listOf("a")
        override fun hasMore() = more
    }

    @Test
    fun statesFollowTheLoadsAndOnlyFinishedLoadsAreAnnounced() {
        val state = LoadingItemsState()
        // Subscribed before any load, so every emission for "row" is recorded; Observable.wrap
        // turns the returned source into an Observable that can be tested.
        val changes = Observable.wrap(state.onItemChanged("row")).test()

        assertEquals(State.DEF, state.getState("row"))
        state.onLoadingStart("row")
        assertEquals(State.LOADING, state.getState("row"))
        state.onLoadingDone("row", page(more = true))
        assertEquals(State.IDLE, state.getState("row"))
        state.onLoadingDone("row", page(more = false))
        assertEquals(State.ALL_DATA_LOADED, state.getState("row"))
        state.onLoadingError("row", RuntimeException("offline"))
        assertEquals(State.FAIL_LOADING, state.getState("row"))
        state.onLoadingDone("other", page(more = false))

        // The three values are the two onLoadingDone calls and the error for "row". onLoadingStart
        // adds none, and the "other" load does not reach this stream.
        changes.assertValues("row", "row", "row")
    }
}
