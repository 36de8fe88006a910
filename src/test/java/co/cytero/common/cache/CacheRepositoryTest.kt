/*
 * Checks a fresh CacheRepository in each test. Item and channel lookups ignore the case of the
 * uid. New moments are inserted by time marker and streamed only to their own video. Every put
 * item is streamed, and a late subscriber receives the last one.
 */
package co.cytero.common.cache

import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.Moment
import co.cytero.core.api.model.VideoItem
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class CacheRepositoryTest {

    private val cache = CacheRepository()

    /**
     * Parsed with Gson, so only uid is set on the item.
     */
    private fun video(uid: String) = Gson().fromJson("""{"uid":"$uid"}""", VideoItem::class.java)

    private fun moment(id: String, marker: Long) = Moment(id = id, timeMarker = marker)

    @Test
    fun itemsAndChannelsAreFoundWhateverTheCaseOfTheirUid() {
        val item = video("Show-A1")
        cache.putItem(item)
        cache.putItem(Channel(channelId = "News"))

        assertSame(item, cache.getItemByUid("show-a1"))
        assertSame(item, cache.getItemByUid("SHOW-A1"))
        // The stored key is the lower-cased uid, even though the item was put with "Show-A1".
        assertEquals(setOf("show-a1"), cache.getAllItems().keys)
        assertEquals("News", cache.getChannelByUid("NEWS")?.channelId)
        // Other maps keep their keys as given.
        cache.putPlaylistItems("List", listOf(item))
        assertNull(cache.getPlaylistItems("list"))
    }

    @Test
    fun aNewMomentGoesInTimeOrderAfterEqualMarkersAndReachesOnlyItsVideosSubscribers() {
        cache.putMoments("v1", listOf(moment("a", 10), moment("b", 20), moment("c", 30)))
        val v1 = cache.onMoments("v1").test()
        val v2 = cache.onMoments("v2").test()

        // Marker 20 goes after the existing b at 20, 5 goes before everything, and 40 goes at the
        // end.
        cache.insertNewMoment("v1", moment("equal", 20))
        cache.insertNewMoment("v1", moment("first", 5))
        cache.insertNewMoment("v1", moment("last", 40))
        cache.insertNewMoment("v2", moment("only", 7))

        val expected = listOf("first", "a", "b", "equal", "c", "last")
        assertEquals(expected, cache.getMoments("v1")!!.map { it.id })
        // The v1 subscriber first receives the list that was put before it subscribed, then one
        // full list per insert, so it gets 4 lists from 3 inserts.
        assertEquals(
            listOf(listOf("a", "b", "c"), listOf("a", "b", "equal", "c"), expected.dropLast(1), expected),
            v1.values().map { list -> list.map { it.id } }
        )
        // v2 had no moments, so its stream's first value is its own insert, and none of v1's
        // inserts reach it.
        assertEquals(listOf(listOf("only")), v2.values().map { list -> list.map { it.id } })
    }

    @Test
    fun everyPutItemIsStreamedAndALateSubscriberGetsTheLastOne() {
        val early = cache.onPutItem().test()
        cache.addChannelsItems("row", arrayListOf(video("a"), video("b")))
        cache.addChannelsItems("row", arrayListOf(video("a")))

        // addChannelsItems streams every item it is given, duplicates included.
        assertEquals(listOf("a", "b", "a"), early.values().map { it.uid })
        // A new subscriber receives only the most recent item.
        assertEquals(listOf("a"), cache.onPutItem().test().values().map { it.uid })
        // A second call appends to the row instead of replacing it, giving three entries.
        assertEquals(listOf("a", "b", "a"), cache.getChannelsItems("row")!!.map { it.uid })

        cache.removeChannelItems("row")
        assertNull(cache.getChannelsItems("row"))
        // Removing a row keeps its items reachable by uid.
        assertEquals("b", cache.getItemByUid("b")?.uid)
    }
}
