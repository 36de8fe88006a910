/*
 * Turns a JSON object's "leftMenu" array into a LeftMenu, keeping only entries whose "type" is in
 * a fixed allow-list. Most allowed entries are appended as parsed. An "overlay-toggle" entry is
 * split instead: each of its "epg" tabs becomes its own "epg" item, and its other tabs stay on it.
 * Split-off items pass through a per-call map keyed by type, so the first item of a type is added
 * and later ones only give it their tabs.
 */
package co.cytero.core.api.model.serializer;

import co.cytero.core.api.model.Category;
import co.cytero.core.api.model.LeftMenu;
import co.cytero.core.api.model.LeftMenuItem;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LeftMenuDeserializer implements JsonDeserializer<LeftMenu>{
    /**
     * Entries with any other "type" are still parsed, then dropped.
     */
    private static final Set<String> ALLOWED_TYPES = new HashSet<>();
    static {
        ALLOWED_TYPES.add("overlay-toggle");
        ALLOWED_TYPES.add("directory");
        ALLOWED_TYPES.add("epg");
        ALLOWED_TYPES.add("channel");
        ALLOWED_TYPES.add("store");
    }
    @Override
    public LeftMenu deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        JsonObject parent = json.getAsJsonObject();
        // Null when the key is absent, which yields an empty LeftMenu; a value that is not an
        // array throws ClassCastException.
        JsonArray menuItems = parent.getAsJsonArray("leftMenu");
        LeftMenu leftMenu = new LeftMenu();
        // Lives for one call and holds only items queued from overlay-toggle entries, so a
        // directly added "epg" entry is never merged with split-off ones.
        HashMap<String, LeftMenuItem> types = new HashMap<>();

        if (menuItems != null) {
            for (int i = 0; i < menuItems.size(); i++) {
                JsonObject el = menuItems.get(i).getAsJsonObject();
                // A missing "type" key makes get return null and throws NullPointerException here.
                String categoryType = el.get("type").getAsString();
                LeftMenuItem menuItem = context.deserialize(el, LeftMenuItem.class);

                if (ALLOWED_TYPES.contains(categoryType)) {
                    if(! "overlay-toggle".equals(categoryType)){
                        leftMenu.addItem(menuItem);
                    } else {
                        // An overlay-toggle with null or empty tabs is dropped entirely.
                        if(menuItem.getTabs() != null && menuItem.getTabs().size() > 0){
                            List<Category> nonEpgTabs = new ArrayList<>();
                            List<LeftMenuItem> toAdd = new ArrayList<>();
                            for(Category category: menuItem.getTabs()){
                                if("epg".equals(category.getTemplate())){
                                    LeftMenuItem epgMenuItem = new LeftMenuItem(category.getId(), menuItem.getOrder(),
                                                                                category.getLabel(), "epg");
                                    epgMenuItem.addTab(category);
                                    toAdd.add(epgMenuItem);
                                } else {
                                    // Queues the toggle item once, at its first non-epg tab, so
                                    // its menu position follows that tab: tabs [B epg, A discover]
                                    // queue the B item before the toggle.
                                    if(! toAdd.contains(menuItem)){
                                        toAdd.add(menuItem);
                                    }
                                    nonEpgTabs.add(category);
                                }
                            }
                            // When every tab is epg the toggle keeps its tabs but is never queued,
                            // so only the epg items reach the menu.
                            if(! nonEpgTabs.isEmpty()) {
                                menuItem.replaceTabs(nonEpgTabs);
                            }
                            // Example: tabs [A discover, B epg, C epg] add the toggle holding only
                            // [A], then the B item; if both epg items report the same getType(),
                            // C's tabs are copied into B's item and C's item is not added.
                            for(LeftMenuItem selectedItem: toAdd){
                                copyTabsAndAddToLeftMenuIfNeeded(leftMenu, types, selectedItem.getType(), selectedItem);
                            }
                        }
                    }

                }
            }

        }
        return leftMenu;
    }

    /**
     * types maps the key passed as type to the first item added for it.
     */
    private void copyTabsAndAddToLeftMenuIfNeeded(LeftMenu leftMenu, HashMap<String, LeftMenuItem> types, String type, LeftMenuItem item){
        // Later items with the same key never reach the menu themselves; only their tabs are
        // merged in through copyTabs.
        LeftMenuItem existingItem = types.get(type);
        if(existingItem != null){
            existingItem.copyTabs(item);
        } else {
            leftMenu.addItem(item);
            types.put(type, item);
        }
    }

}
