/*
 * Feeds left-menu JSON, wrapped in a Consumer, through the app's Gson from NetworkFactory, and
 * describes each resulting LeftMenuItem as type:id:order:tab ids. The first test shows that a
 * channel entry survives and a search entry is dropped. It also shows an overlay-toggle's tabs
 * being split: epg tabs become one epg entry, the discover tab stays under the toggle, and the
 * store tab disappears. The second test shows epg tabs from separate toggles merged into one
 * entry, and toggles with no other tabs removed.
 */
package co.cytero.core.api.model.serializer

import co.cytero.core.api.model.Consumer
import co.cytero.core.api.model.LeftMenuItem
import co.cytero.core.data.network.NetworkFactory
import org.junit.Assert.assertEquals
import org.junit.Test

class LeftMenuDeserializerTest {

    /**
     * The items sit under menu.leftMenu inside a Consumer document, and the result is read back
     * from Consumer.leftMenuItems.
     */
    private fun menu(items: String): List<LeftMenuItem> =
        NetworkFactory.gson().fromJson("""{"menu": {"leftMenu": [$items]}}""", Consumer::class.java)
            .leftMenuItems

    /**
     * Example: toggle t1 with only its discover tab left describes as overlay-toggle:t1:3:d1, and
     * an entry without tabs ends with an empty field after its last colon.
     */
    private fun List<LeftMenuItem>.describe() =
        map { item -> "${item.type}:${item.id}:${item.order}:" + item.tabs.joinToString(",") { it.id } }

    @Test
    fun overlayToggleIsSplitIntoEpgEntriesAndUnsupportedEntriesAreDropped() {
        val items = menu("""
            {"_id": "c1", "order": 1, "label": "News", "type": "channel", "channelId": "news"},
            {"_id": "s1", "order": 2, "label": "Search", "type": "search"},
            {"_id": "t1", "order": 3, "label": "Live", "type": "overlay-toggle", "tabs": [
                {"_id": "e1", "label": "Sports", "template": "epg"},
                {"_id": "d1", "label": "Home", "template": "discover"},
                {"_id": "x1", "label": "Shop", "template": "store"},
                {"_id": "e2", "label": "Music", "template": "epg"}
            ]}
        """)

        // Both EPG tabs end up in one "epg" entry named after the first, at the toggle's place.
        assertEquals(listOf("channel:c1:1:", "epg:e1:3:e1,e2", "overlay-toggle:t1:3:d1"), items.describe())
        assertEquals("news", items[0].channelId)
        // The merged epg entry takes its label from the first epg tab, Sports, not from the
        // toggle's label, Live.
        assertEquals("Sports", items[1].label)
    }

    @Test
    fun toggleWithOnlyEpgTabsOrNoTabsLeavesNoToggleEntry() {
        val items = menu("""
            {"_id": "t1", "order": 1, "label": "Live", "type": "overlay-toggle", "tabs": [
                {"_id": "e1", "label": "Sports", "template": "epg"}
            ]},
            {"_id": "t2", "order": 2, "label": "Empty", "type": "overlay-toggle"},
            {"_id": "t3", "order": 3, "label": "More", "type": "overlay-toggle", "tabs": [
                {"_id": "e2", "label": "Music", "template": "epg"}
            ]}
        """)

        // e1 from t1 and e2 from t3 form one entry at t1's order 1. t1 and t3 hold only epg tabs
        // and t2 holds none, so no overlay-toggle entry remains.
        assertEquals(listOf("epg:e1:1:e1,e2"), items.describe())
    }
}
