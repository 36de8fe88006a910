/*
 * Builds a LeftMenuItem from one JSON menu entry. It reads id, order, label and type, adds
 * channelId for "channel" entries, and passes "channels" through as a raw JsonArray. Of the tabs,
 * it keeps only those whose template is in a fixed set.
 */
package co.cytero.core.api.model.serializer;

import co.cytero.core.api.model.Category;
import co.cytero.core.api.model.LeftMenuItem;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Set;

public class LeftMenuItemDeserializer implements JsonDeserializer<LeftMenuItem> {

    /**
     * A tab whose template is outside this set is silently left out; a null template is dropped
     * too, since HashSet.contains(null) is false here.
     */
    private static final Set<String> ALLOWED_TEMPLATES = new HashSet<>();
    static {
        ALLOWED_TEMPLATES.add("discover");
        ALLOWED_TEMPLATES.add("epg");
        ALLOWED_TEMPLATES.add("channel");
    }

    @Override
    public LeftMenuItem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject obj = json.getAsJsonObject();
        LeftMenuItem leftMenuItem;

        // Every entry needs "_id", "order", "label" and "type", and "channel" entries also need
        // "channelId"; an absent key makes get return null, so the chained call throws
        // NullPointerException.
        if( "channel".equals(obj.get("type").getAsString())){
            leftMenuItem = new LeftMenuItem(obj.get("_id").getAsString(),
                    obj.get("order").getAsInt(),
                    obj.get("label").getAsString(),
                    obj.get("type").getAsString(),
                    obj.get("channelId").getAsString()
            );
        } else {
            leftMenuItem = new LeftMenuItem(obj.get("_id").getAsString(),
                    obj.get("order").getAsInt(),
                    obj.get("label").getAsString(),
                    obj.get("type").getAsString());
        }

        if(obj.has("channels")){
            leftMenuItem.setChannels(obj.getAsJsonArray("channels"));
        }

        JsonElement tabs = obj.get("tabs");
        // An explicit JSON null arrives as JsonNull, not null, so it passes this check and
        // getAsJsonArray throws IllegalStateException.
        if(tabs != null){
            JsonArray tabsArray = tabs.getAsJsonArray();
            for(int i = 0; i < tabsArray.size(); i++){
                // Each tab is parsed through the context, so whatever adapter is registered for
                // Category does the work.
                Category category = context.deserialize(tabsArray.get(i).getAsJsonObject(), Category.class);
                if(ALLOWED_TEMPLATES.contains(category.getTemplate())) {
                    leftMenuItem.addTab(category);
                }
            }
        }

        return leftMenuItem;
    }
}
