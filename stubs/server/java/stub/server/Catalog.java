package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stub backend's data, read from the JSON files in stubs/server/data (catalog.json and
 * consumer.json), with the queries the routes answer from: channel rows by content type,
 * dynamic rows, series with seasons, playlists, the EPG's time slots and the access rules of
 * each video. Users' watch-later, continue-watching and purchase lists change in memory.
 */
final class Catalog {

    final JsonObject data;
    final JsonObject consumer;
    final Map<String, JsonObject> videos = new LinkedHashMap<>();
    final Map<String, JsonObject> channels = new LinkedHashMap<>();
    final Map<String, JsonObject> series = new LinkedHashMap<>();
    final Map<String, JsonObject> liveChannels = new LinkedHashMap<>();
    final Map<String, JsonObject> users = new LinkedHashMap<>();
    final Map<String, JsonObject> store = new LinkedHashMap<>();
    /** Watch-later, continue and purchase lists of the anonymous user (id ""). */
    private final JsonObject anonymous = new JsonObject();

    /** Reads the data in [dir], with "{base}" in it standing for the server's [base] URL. */
    Catalog(Path dir, String base) throws IOException {
        data = read(dir.resolve("catalog.json"), base);
        JsonObject site = read(dir.resolve("consumer.json"), base);
        consumer = site.getAsJsonObject("consumer");
        for (JsonElement e : data.getAsJsonArray("videos")) {
            JsonObject v = e.getAsJsonObject();
            int count = v.has("count") ? v.remove("count").getAsInt() : 0;
            if (count == 0) videos.put(str(v, "uid"), v);
            for (int i = 1; i <= count; i++) {
                JsonObject copy = JsonParser.parseString(v.toString().replace("%d", String.valueOf(i))).getAsJsonObject();
                videos.put(str(copy, "uid"), copy);
            }
        }
        index(data.getAsJsonArray("channels"), "channelId", channels);
        index(data.getAsJsonArray("series"), "uid", series);
        index(data.getAsJsonArray("liveChannels"), "channelId", liveChannels);
        index(site.getAsJsonArray("users"), "id", users);
        index(site.getAsJsonArray("store"), "id", store);
        for (String list : new String[]{"watchLater", "continue", "purchases"}) anonymous.add(list, new JsonArray());
    }

    private static JsonObject read(Path file, String base) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8).replace("{base}", base)).getAsJsonObject();
    }

    private static void index(JsonArray array, String key, Map<String, JsonObject> into) {
        for (JsonElement e : array) into.put(str(e.getAsJsonObject(), key), e.getAsJsonObject());
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static List<String> strings(JsonObject o, String key) {
        List<String> out = new ArrayList<>();
        if (o != null && o.has(key)) for (JsonElement e : o.getAsJsonArray(key)) out.add(e.getAsString());
        return out;
    }

    JsonArray videos(List<String> uids) {
        JsonArray out = new JsonArray();
        for (String uid : uids) if (videos.containsKey(uid)) out.add(videos.get(uid));
        return out;
    }

    /** The user whose id is the bearer token, or the anonymous user for none or an unknown one. */
    JsonObject user(String token) {
        return token != null && users.containsKey(token) ? users.get(token) : anonymous;
    }

    JsonObject userByEmail(String email) {
        for (JsonObject u : users.values()) if (u.get("email").getAsString().equalsIgnoreCase(email)) return u;
        return null;
    }

    /** The user as the app reads it (without the stub's own fields). */
    static JsonObject userView(JsonObject u) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "displayName", "firstName", "lastName", "email"}) o.add(k, u.get(k));
        o.addProperty("anonymous", false);
        return o;
    }

    /** The items of a channel row: series, movies or live events by content type, else all its videos. */
    List<JsonElement> channelItems(JsonObject channel, String contentType) {
        String id = str(channel, "channelId");
        List<JsonElement> out = new ArrayList<>();
        if ("series".equals(contentType)) {
            for (JsonObject s : series.values()) if (strings(s, "channelItemIds").contains(id)) out.add(seriesItem(s));
            return out;
        }
        String type = "movies".equals(contentType) ? "movie" : "liveEvents".equals(contentType) ? "liveEvent" : null;
        for (JsonObject v : videos.values()) {
            if (strings(v, "channels").contains(id) && (type == null || type.equals(str(v, "videoType")))) out.add(v);
        }
        return out;
    }

    /** A dynamic row: the videos of one video type, "newest" last-added first. */
    List<JsonElement> dynamicItems(String dynamicType, String videoType) {
        List<JsonElement> out = new ArrayList<>();
        for (JsonObject v : videos.values()) if (videoType == null || videoType.equals(str(v, "videoType"))) out.add(v);
        if ("newest".equals(dynamicType)) Collections.reverse(out);
        return out;
    }

    /** A series as an item of a series row. */
    static JsonObject seriesItem(JsonObject s) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"uid", "title", "description", "thumbnails", "poster"}) if (s.has(k)) o.add(k, s.get(k));
        o.addProperty("videoType", "series");
        o.addProperty("hasSeries", true);
        o.add("channels", s.get("channelItemIds"));
        return o;
    }

    /** One page (from 0) of the items, with the page count. */
    static JsonObject page(List<JsonElement> all, int page, int size) {
        size = Math.max(1, size);
        JsonArray items = new JsonArray();
        for (int i = page * size; i >= 0 && i < Math.min(all.size(), (page + 1) * size); i++) items.add(all.get(i));
        JsonObject o = new JsonObject();
        o.add("items", items);
        o.addProperty("page", page);
        o.addProperty("totalPages", (all.size() + size - 1) / size);
        return o;
    }

    /** An EPG: its categories and their live channels, each with programme slots from the last hour to 6 hours on. */
    JsonObject epg(String id, long nowSec) {
        JsonObject epg = data.getAsJsonObject("epgs").getAsJsonObject(id);
        if (epg == null) return null;
        JsonArray live = new JsonArray();
        for (JsonElement c : epg.getAsJsonArray("categories")) {
            for (String channelId : strings(c.getAsJsonObject(), "channels")) {
                JsonObject lc = liveChannels.get(channelId).deepCopy();
                long slot = lc.get("slotMinutes").getAsLong() * 60;
                List<String> titles = strings(lc, "programmes");
                JsonArray entries = new JsonArray();
                for (long start = nowSec - nowSec % slot - slot; start < nowSec + 6 * 3600; start += slot) {
                    JsonObject entry = new JsonObject();
                    entry.addProperty("title", titles.get((int) ((start / slot) % titles.size())));
                    entry.addProperty("start", Instant.ofEpochSecond(start).toString());
                    entry.addProperty("end", Instant.ofEpochSecond(start + slot).toString());
                    entries.add(entry);
                }
                JsonObject guide = new JsonObject();
                guide.add("entries", entries);
                lc.add("epg", guide);
                live.add(lc);
            }
        }
        JsonObject o = new JsonObject();
        o.add("categories", epg.get("categories"));
        o.add("liveChannels", live);
        return o;
    }

    /** True when the user bought one of the bundles, products or rentals. */
    static boolean owns(JsonObject user, List<String> ids) {
        List<String> bought = strings(user, "purchases");
        for (String id : ids) if (bought.contains(id)) return true;
        return false;
    }

    /** The access rules of a video (bundles, products, rentals, geo, unplayable, drm); empty for a free one. */
    JsonObject access(String uid) {
        JsonObject access = data.getAsJsonObject("access").getAsJsonObject(uid);
        return access == null ? new JsonObject() : access;
    }

    /** The ids of the bundles, products and rentals that unlock a video, or the bundles of a live channel. */
    List<String> offerIds(String uid) {
        JsonObject access = access(uid);
        List<String> ids = new ArrayList<>(strings(access, "bundles"));
        ids.addAll(strings(access, "products"));
        ids.addAll(strings(access, "rentals"));
        ids.addAll(strings(liveChannels.get(uid), "bundles"));
        return ids;
    }

    /** Moves or adds the id to the front of one of the user's lists, or removes it. */
    static void updateList(JsonObject user, String list, String id, boolean add) {
        JsonArray old = user.getAsJsonArray(list);
        JsonArray updated = new JsonArray();
        if (add) updated.add(id);
        for (JsonElement e : old) if (!e.getAsString().equals(id)) updated.add(e);
        user.add(list, updated);
    }
}
