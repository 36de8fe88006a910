/*
 * Runs the data repository against TestBackend's stub server under Robolectric, with a new backend
 * per test that is closed afterwards. The tests cover paging of channel rows, a page that arrives
 * before its call returns, an empty page ending a load, user rows refreshed as the backend
 * changes, and createGif's retries. Several tests wrap CyteroApi in a java.lang.reflect.Proxy that
 * forwards to b.api but changes the timing, the content or the counting of calls.
 */
package co.cytero.common.data

import co.cytero.core.api.model.VideoItems
import co.cytero.testing.TestBackend
import co.cytero.testing.awaitUntil
import co.cytero.testing.awaitValues
import co.cytero.videoapp.api.CyteroApi
import io.reactivex.Observable
import io.reactivex.Single
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.lang.reflect.Proxy
import java.util.concurrent.TimeUnit

/** Channel rows, the watch-later and continue rows, and the GIF, from the stub server through the cache. */
@RunWith(RobolectricTestRunner::class)
class DataRepositoryTest {

    private val b = TestBackend()

    @After
    fun stop() = b.close()

    /**
     * Looks the channel up through the backend and blocks until it arrives.
     */
    private fun channel(id: String) = b.dataRepository().getChannelDetails(id).blockingGet()

    @Test
    fun rowsLoadPagesOf20NumberedFromTheCachedCount() {
        // The stub's clips channel holds 25 items: 20 on page 0 and 5 on page 1.
        val clips = channel("clips")
        val state = LoadingItemsState()
        val repository = b.dataRepository(state)

        // 0 cached: page 0, more to come
        val row = repository.onChannelItemsLoaded(clips).test().awaitValues(1)
        assertEquals(20, row.values().last().size)
        // IDLE after a full page of 20 means another page may follow.
        assertEquals(LoadingItemsState.State.IDLE, state.getState("clips"))

        // 20 cached: page 1, the last 5
        repository.loadMoreChannelItemsIfNeeded(clips)
        // The page index is the cached count divided by 20, rounded up. 20 gives page 1, whose
        // clip-21 to clip-25 are appended after the first 20.
        assertEquals((1..25).map { "clip-$it" }, row.awaitValues(2).values().last().map { it.uid })
        // A short page, 5 of 20, marks the row complete.
        assertEquals(LoadingItemsState.State.ALL_DATA_LOADED, state.getState("clips"))

        // 25 cached, asked again: page 2, nothing new (page 1 would repeat 21..25)
        val fresh = LoadingItemsState()
        // A new state has no ALL_DATA_LOADED, so the repository loads again. The cache, shared
        // through b, already holds 25, and 25 / 20 rounded up is page 2.
        val done = Observable.wrap(fresh.onItemChanged("clips")).test()
        b.dataRepository(fresh).loadMoreChannelItemsIfNeeded(clips)
        // One state change shows that the load finished. The count of 25 shows that it added
        // nothing.
        assertEquals(1, done.awaitValues(1).valueCount())
        assertEquals(25, b.cache.getChannelsItems("clips")!!.size)
    }

    @Test
    fun rowGetsAPageThatIsBackBeforeItsLoadCallReturns() {
        // The API answers before its call returns, as a very fast backend may.
        val atOnce = Proxy.newProxyInstance(CyteroApi::class.java.classLoader, arrayOf(CyteroApi::class.java)) { _, method, args ->
            runCatching { (method.invoke(b.api, *args) as Single<*>).blockingGet()!! }.fold({ Single.just(it) }, { Single.error<Any>(it) })
        } as CyteroApi
        val row = b.dataRepository(cyteroApi = atOnce).onChannelItemsLoaded(channel("clips")).test().awaitValues(1)
        // single() requires exactly one emission: the early page is delivered once and is not
        // lost.
        assertEquals(20, row.values().single().size)
    }

    @Test
    fun aPageWithoutItemsEndsTheRowsLoad() {
        // Only getVideos is replaced, by an empty VideoItems. Every other call reaches the stub
        // server.
        val noItems = Proxy.newProxyInstance(CyteroApi::class.java.classLoader, arrayOf(CyteroApi::class.java)) { _, method, args ->
            if (method.name == "getVideos") Single.just(VideoItems()) else method.invoke(b.api, *args)
        } as CyteroApi
        val state = LoadingItemsState()
        val done = Observable.wrap(state.onItemChanged("clips")).test()
        b.dataRepository(state, noItems).loadMoreChannelItemsIfNeeded(channel("clips"))
        done.awaitValues(1)
        // An empty page ends the row, just as a short page does.
        assertEquals(LoadingItemsState.State.ALL_DATA_LOADED, state.getState("clips"))
    }

    @Test
    fun watchLaterAndContinueRowsReplaceTheCachedRow() {
        b.signIn()
        val repository = b.dataRepository()

        val watchLater = repository.onChannelItemsLoaded(channel("watchlist")).test()
            .awaitUntil { values().lastOrNull().orEmpty().isNotEmpty() }
        // The watch-later row comes from the stub's saved items, in this order.
        assertEquals(listOf("movie1", "clip-2"), watchLater.values().last().map { it.uid })
        b.watchLater.remove(watchLater.values().last()[0])
        // Removing through the watch-later source updates the open row stream without a reload.
        watchLater.awaitUntil { values().last().size == 1 }
        assertEquals(listOf("clip-2"), b.cache.getChannelsItems("watchlist")!!.map { it.uid })

        val continueRow = repository.onChannelItemsLoaded(channel("continue")).test().awaitValues(1)
        val count = continueRow.valueCount()
        // Signing in again must produce at least one more continue-row emission.
        b.signIn()
        assertTrue(continueRow.awaitValues(count + 1).valueCount() > count)
        // The cache holds the refreshed row as a whole, not the old row plus new items.
        assertEquals(listOf("ep1-2", "clip-3"), b.cache.getChannelsItems("continue")!!.map { it.uid })
    }

    @Test
    fun gifIsRetriedFourTimesBeforeItFails() {
        var attempts = 0
        // Counts subscriptions, so each retry counts as one attempt.
        val counted = Proxy.newProxyInstance(CyteroApi::class.java.classLoader, arrayOf(CyteroApi::class.java)) { _, method, args ->
            (method.invoke(b.api, *args) as Single<*>).doOnSubscribe { attempts++ }
        } as CyteroApi
        val repository = b.dataRepository(cyteroApi = counted)

        repository.createGif("clip-1", 7).test().awaitDone(5, TimeUnit.SECONDS).assertValueCount(1)
        // An unknown id makes the stub answer with an HTTP error, which surfaces as HttpException
        // once the retries are used up.
        repository.createGif("no-such-video", 7).test().awaitDone(5, TimeUnit.SECONDS).assertError(retrofit2.HttpException::class.java)
        // One attempt for the clip that succeeds, plus the first try and four retries for the
        // missing video: 1 + 5 = 6.
        assertEquals(1 + 5, attempts)
    }
}
