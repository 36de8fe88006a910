/*
 * handle splits and URL-decodes the path and query, and takes the bearer token and any JSON body
 * of a POST or PUT. PubNub roots go to PubNubRoutes outside the server's lock, so a subscribe's
 * long poll doesn't stall other calls. Every other route runs under that lock, one request at a
 * time, because those routes share the catalogue's in-memory lists, the moments, the analytics
 * events and the id counter. A RuntimeException or interruption while answering becomes a 400 with
 * a code field. Nothing changed by requests is written back to the data files.
 */
package stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend, which can't be had: the catalogue API (CyteroApi), the
 * play-URL, EPG, sign-in, analytics, chat-ban, continue-watching, watch-later and subscription
 * calls, the CDN of the HLS streams and images (see Media), and the PubNub calls of the chat (see
 * PubNubRoutes). It runs in-process on 127.0.0.1 and a free
 * port, and computes every answer from the JSON files in stubs/server/data (see Catalog). A
 * request is made for the user whose id is its bearer token ("Authorization: Bearer u1"), or
 * for the anonymous user. Paths begin with the microsite (any name) except the fixed roots in
 * ROOTS. Start it with {@link #start()} (tests, start commands) or its main method.
 */
public final class StubServer {

    private static final List<String> ROOTS =
            Arrays.asList("clientInfo", "categories", "videos", "account", "img", "gifs", "hls");
    private static final Gson GSON = new Gson();

    private final HttpServer http;
    private final ExecutorService pool;
    private final Catalog catalog;
    private final String base;
    private final Map<String, List<JsonObject>> moments = new HashMap<>();
    private final List<JsonObject> analyticsEvents = new ArrayList<>();
    private final PubNubRoutes pubNub = new PubNubRoutes();
    private int nextId = 1;

    private StubServer(Path dataDir) throws IOException {
        // Port 0 lets the system pick a free port. base is built from the bound port before
        // Catalog reads the data, because each "{base}" in the JSON is replaced with it.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        catalog = new Catalog(dataDir, base);
        JsonObject seeded = catalog.data.getAsJsonObject("moments");
        for (Map.Entry<String, JsonElement> e : seeded.entrySet()) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement m : e.getValue().getAsJsonArray()) list.add(m.getAsJsonObject());
            moments.put(e.getKey(), list);
        }
        // Daemon threads let the JVM exit without stop(); main stays alive instead by joining its
        // own thread, which never ends.
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on the data in stubs/server/data (or the folder in -Dcytero.stubData). */
    public static StubServer start() throws IOException {
        return start(Paths.get(System.getProperty("cytero.stubData", "stubs/server/data")));
    }

    public static StubServer start(Path dataDir) throws IOException {
        return new StubServer(dataDir);
    }

    /** The API's base URL, ending with "/". */
    public String baseUrl() {
        return base;
    }

    public synchronized void stop() {
        if (pool.isShutdown()) return;
        http.stop(0);
        pool.shutdownNow();
    }

    /** The analytics events received so far, as sent. */
    public synchronized List<JsonObject> analyticsEvents() {
        return new ArrayList<>(analyticsEvents);
    }

    public static void main(String[] args) throws Exception {
        StubServer server = start();
        System.out.println(server.baseUrl());
        Thread.currentThread().join();
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private Reply json(int status, Object value) {
        String text = value instanceof JsonElement ? value.toString() : GSON.toJson(value);
        return new Reply(status, "application/json", Media.text(text));
    }

    private Reply json(Object value) {
        return value == null ? error(404) : json(200, value);
    }

    private Reply error(int code) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        return json(code, o);
    }

    private static Reply empty() {
        return new Reply(204, null, null);
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            List<String> path = new ArrayList<>();
            for (String s : ex.getRequestURI().getRawPath().split("/")) {
                if (!s.isEmpty()) path.add(URLDecoder.decode(s, "UTF-8"));
            }
            Map<String, String> query = new HashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    String[] kv = pair.split("=", 2);
                    query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
            JsonObject body = null;
            if ("POST".equals(ex.getRequestMethod()) || "PUT".equals(ex.getRequestMethod())) {
                String text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
                if (!text.isEmpty()) body = JsonParser.parseString(text).getAsJsonObject();
            }
            Request r = new Request(ex.getRequestMethod(), path, query, body, token,
                    ex.getRemoteAddress().getAddress().getHostAddress());
            if (!path.isEmpty() && PubNubRoutes.ROOTS.contains(path.get(0))) {
                // A null from answer, meaning a path PubNub routes don't know, becomes a 404
                // through json(Object).
                reply = json(pubNub.answer(path, query));
            } else synchronized (this) {
                reply = path.isEmpty() ? error(404) : ROOTS.contains(path.get(0)) ? root(r) : site(r, path.subList(1, path.size()));
            }
        } catch (RuntimeException | InterruptedException e) {
            reply = error(400);
        }
        if (reply.type != null) ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body == null ? -1 : reply.body.length);
        if (reply.body != null) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        }
        ex.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static final class Request {
        final String method;
        final List<String> path;
        final Map<String, String> query;
        final JsonObject body;
        final String token;
        final String ip;

        Request(String method, List<String> path, Map<String, String> query, JsonObject body, String token, String ip) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.token = token;
            this.ip = ip;
        }

        String at(int i) {
            return i < path.size() ? path.get(i) : "";
        }

        boolean is(String method, int size) {
            return this.method.equals(method) && path.size() == size;
        }

        int intQuery(String key, int fallback) {
            return query.containsKey(key) ? Integer.parseInt(query.get(key)) : fallback;
        }

        String field(String key) {
            return Catalog.str(body, key);
        }
    }

    /** Routes without a microsite. */
    private Reply root(Request r) throws IOException {
        String root = r.at(0);
        JsonObject user = catalog.user(r.token);
        switch (root) {
            case "clientInfo": {
                JsonObject o = new JsonObject();
                o.addProperty("ip", r.ip);
                return json(o);
            }
            case "categories":
                return category(r.at(1), "true".equals(r.query.get("featured")));
            case "videos":
                if (r.is("POST", 3) && r.at(2).equals("moments")) return addMoment(r);
                if (r.is("GET", 3) && r.at(2).equals("moments")) return json(moments(r.at(1)));
                if (r.is("POST", 3) && r.at(2).equals("gif")) {
                    if (!catalog.videos.containsKey(r.at(1))) return error(404);
                    JsonObject o = new JsonObject();
                    o.addProperty("url", base + "gifs/" + r.at(1) + "-" + r.field("timeMarker") + ".gif");
                    return json(o);
                }
                return error(404);
            case "account":
                return account(r, user);
            case "img":
                return new Reply(200, "image/png", Media.image(r.at(1), "png"));
            case "gifs":
                return new Reply(200, "image/gif", Media.image(r.at(1), "gif"));
            default:
                return hls(r);
        }
    }

    /** hls/{id}/master.m3u8, hls/{id}/{height}.m3u8, hls/{id}/subs.m3u8, hls/{id}/{height|subs}/{n}.{ts|vtt}. */
    private Reply hls(Request r) {
        String id = r.at(1);
        String file = r.at(r.path.size() - 1);
        boolean live = catalog.liveChannels.containsKey(id);
        JsonObject video = catalog.videos.get(id);
        if (video == null && !live) return error(404);
        String playlist = "application/vnd.apple.mpegurl";
        if (r.path.size() == 3 && file.equals("master.m3u8")) return new Reply(200, playlist, Media.text(Media.master()));
        if (r.path.size() == 3 && file.endsWith(".m3u8")) {
            String dir = file.substring(0, file.length() - 5);
            JsonObject details = video == null ? null : video.getAsJsonObject("contentDetails");
            int duration = details == null || !details.has("durationInSec") ? 60 : details.get("durationInSec").getAsInt();
            return new Reply(200, playlist, Media.text(Media.mediaPlaylist(dir, dir.equals("subs") ? "vtt" : "ts", duration, live)));
        }
        if (r.path.size() == 4) {
            // The segment number is the file name up to its first dot, so "3.ts" gives 3; it is
            // not checked against the playlist's length.
            long n = Long.parseLong(file.substring(0, file.indexOf('.')));
            if (r.at(2).equals("subs")) return new Reply(200, "text/vtt", Media.text(Media.vtt(n)));
            return new Reply(200, "video/mp2t", Media.segment(Integer.parseInt(r.at(2)), n));
        }
        return error(404);
    }

    private Reply category(String id, boolean featured) {
        for (JsonElement e : catalog.data.getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject();
            if (!id.equals(Catalog.str(c, "_id"))) continue;
            JsonObject o = new JsonObject();
            o.addProperty("categoryId", id);
            o.add("title", c.get("label"));
            JsonArray channels = new JsonArray();
            for (String channelId : Catalog.strings(c, "channels")) channels.add(catalog.channels.get(channelId));
            o.add("channels", channels);
            if (featured) o.add("featuredVideos", catalog.videos(Catalog.strings(c, "featured")));
            return json(o);
        }
        return error(404);
    }

    /** The moments of a video grouped by time marker, in time order. */
    private JsonArray moments(String uid) {
        TreeMap<Long, JsonArray> groups = new TreeMap<>();
        for (JsonObject m : moments.getOrDefault(uid, Collections.emptyList())) {
            groups.computeIfAbsent(m.get("timeMarker").getAsLong(), k -> new JsonArray()).add(m);
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<Long, JsonArray> g : groups.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("timemarker", g.getKey());
            o.add("moments", g.getValue());
            out.add(o);
        }
        return out;
    }

    private Reply addMoment(Request r) {
        if (!catalog.videos.containsKey(r.at(1)) || r.field("tagText") == null) return error(400);
        JsonObject m = new JsonObject();
        m.addProperty("id", "mo-" + nextId++);
        m.addProperty("userId", r.query.get("userId"));
        m.addProperty("timeMarker", r.body.get("timeMarker").getAsLong());
        m.addProperty("tagText", r.field("tagText"));
        moments.computeIfAbsent(r.at(1), k -> new ArrayList<>()).add(m);
        JsonObject o = new JsonObject();
        o.add("id", m.get("id"));
        return json(o);
    }

    /** account/details of a signed-in user. */
    private Reply account(Request r, JsonObject user) {
        if (!user.has("id")) return error(401);
        if (!r.at(1).equals("details")) return error(404);
        for (String k : new String[]{"firstName", "lastName", "gender", "dateOfBirth"}) user.add(k, r.body.get(k));
        return json(new JsonObject());
    }

    /** Routes under a microsite. */
    private Reply site(Request r, List<String> sitePath) {
        String what = sitePath.isEmpty() ? "" : sitePath.get(0);
        String id = sitePath.size() > 1 ? sitePath.get(1) : "";
        String sub = sitePath.size() > 2 ? sitePath.get(2) : "";
        JsonObject user = catalog.user(r.token);
        boolean get = r.method.equals("GET");
        switch (what) {
            case "consumer":
                return json(catalog.consumer);
            case "channels":
                if (sitePath.size() == 1) return json(new JsonArray(), catalog.channels.values());
                if (sitePath.size() == 2) return json(catalog.channels.get(id));
                return channelPage(r, catalog.channels.get(id), sub);
            case "dynamic":
                return json(Catalog.page(catalog.dynamicItems(id, r.query.get("videoType")),
                        r.intQuery("page", 0), r.intQuery("size", 20)));
            case "videos":
                if (sub.equals("url")) return videoUrl(id, user);
                return json(catalog.videos.get(id));
            case "movies": {
                JsonObject details = catalog.data.getAsJsonObject("movies").getAsJsonObject(id);
                if (details == null) return error(404);
                if (sub.equals("extras")) return json(catalog.videos(Catalog.strings(details, "extras")));
                JsonObject o = details.deepCopy();
                o.remove("extras");
                o.add("video", catalog.videos.get(id));
                return json(o);
            }
            case "series": {
                JsonObject s = catalog.series.get(id);
                if (s == null) return error(404);
                if (sub.equals("extras")) return json(catalog.videos(Catalog.strings(s, "extras")));
                if (!sub.equals("episodes")) return json(s);
                JsonArray seasons = new JsonArray();
                for (JsonElement season : s.getAsJsonArray("episodes")) {
                    List<String> uids = new ArrayList<>();
                    for (JsonElement uid : season.getAsJsonArray()) uids.add(uid.getAsString());
                    seasons.add(catalog.videos(uids));
                }
                return json(seasons);
            }
            case "playlists": {
                JsonObject pl = catalog.data.getAsJsonObject("playlists").getAsJsonObject(id);
                return pl == null ? error(404) : json(catalog.videos(Catalog.strings(pl, "videos")));
            }
            case "epg":
                if (id.equals("channels") && sitePath.size() == 4) return epgUrl(sitePath.get(2), user);
                if (id.equals("history") && !get) return catalog.liveChannels.containsKey(sub) ? empty() : error(404);
                return json(catalog.epg(id, System.currentTimeMillis() / 1000));
            case "continue":
            case "watchlater": {
                String list = what.equals("continue") ? "continue" : "watchLater";
                // For the id of a known video, any method but DELETE moves that id to the front of
                // the list, and DELETE removes it; any other request returns the list. All
                // tokenless requests share the anonymous user's lists.
                if (sitePath.size() == 2 && catalog.videos.containsKey(id)) {
                    Catalog.updateList(user, list, id, !r.method.equals("DELETE"));
                    return empty();
                }
                JsonArray items = catalog.videos(Catalog.strings(user, list));
                if (what.equals("watchlater")) return json(items);
                JsonObject o = new JsonObject();
                o.add("items", items);
                o.addProperty("page", 0);
                o.addProperty("totalPages", 1);
                return json(o);
            }
            case "auth":
                if (id.equals("signout")) return empty();
                // A missing email turns into the text "null" here, which finds no user unless some
                // user's email is that text.
                JsonObject found = catalog.userByEmail(String.valueOf(r.field("email")));
                if (found == null || !found.get("password").getAsString().equals(r.field("password"))) return error(401);
                return json(Catalog.userView(found));
            case "analytics":
                analyticsEvents.add(r.body);
                return empty();
            case "chat": {
                JsonObject o = new JsonObject();
                JsonObject u = catalog.users.get(sub);
                o.addProperty("banned", u != null && u.has("banned") && u.get("banned").getAsBoolean());
                return json(o);
            }
            case "bundles":
                return bundles(r.query.get("videoUid"));
            case "subscriptions":
                if (!user.has("id")) return error(401);
                if (get) {
                    List<JsonObject> bought = new ArrayList<>();
                    for (String b : Catalog.strings(user, "purchases")) bought.add(catalog.store.get(b));
                    return json(new JsonArray(), bought);
                }
                // A subscription is granted just by adding the bundle id to the user's purchases;
                // nothing is charged, and the purchase lasts only until the server stops.
                if (!catalog.store.containsKey(r.field("bundleId"))) return error(404);
                Catalog.updateList(user, "purchases", r.field("bundleId"), true);
                return json(new JsonObject());
            default:
                return error(404);
        }
    }

    private Reply json(JsonArray into, Iterable<JsonObject> items) {
        for (JsonObject o : items) if (o != null) into.add(o);
        return json(into);
    }

    /** A page of a channel's row: videos, series, movies or liveEvents. */
    private Reply channelPage(Request r, JsonObject channel, String kind) {
        if (channel == null) return error(404);
        String contentType = kind.equals("videos") ? null : kind;
        return json(Catalog.page(catalog.channelItems(channel, contentType), r.intQuery("page", 0), r.intQuery("size", 20)));
    }

    /**
     * The play URL of a video, by its access rules: geo-blocked is HTTP 403 with code 121;
     * unplayable, and bundles, products or rentals the user has not bought, answer without a URL;
     * else the stream's URL (with the app's [CID] and [USER_ID] placeholders), with DRM if set.
     */
    private Reply videoUrl(String uid, JsonObject user) {
        if (!catalog.videos.containsKey(uid)) return error(404);
        JsonObject access = catalog.access(uid);
        if (access.has("geo")) {
            JsonObject o = new JsonObject();
            o.addProperty("code", 121);
            return json(403, o);
        }
        JsonObject o = new JsonObject();
        List<String> all = catalog.offerIds(uid);
        boolean paid = !all.isEmpty();
        // For a video whose access lists bundle b1, and a user whose purchases are [b1], all is
        // [b1] and owns is true, so the answer carries the URL with paidAccess true. For a user
        // with no purchases, the answer has success false and bundleIds [b1].
        if (access.has("unplayable") || (paid && !Catalog.owns(user, all))) {
            o.addProperty("success", false);
            o.add("bundleIds", access.get("bundles"));
            o.add("productIds", access.get("products"));
            o.add("rentalIds", access.get("rentals"));
            o.add("recommendedBundleId", access.get("recommended"));
            o.entrySet().removeIf(e -> e.getValue() == null || e.getValue().isJsonNull());
            return json(o);
        }
        o.addProperty("success", true);
        o.addProperty("url", base + "hls/" + uid + "/master.m3u8?cid=[CID]&user=[USER_ID]");
        o.addProperty("urlType", "hls");
        o.addProperty("paidAccess", paid);
        if (access.has("drm")) {
            o.addProperty("drmType", "widevine");
            o.addProperty("licenseUrl", base + "drm/license");
            o.addProperty("authToken", "token-" + uid);
        }
        return json(o);
    }

    /** The live stream of an EPG channel, or the bundles it needs. */
    private Reply epgUrl(String channelId, JsonObject user) {
        JsonObject lc = catalog.liveChannels.get(channelId);
        if (lc == null) return error(404);
        List<String> bundles = Catalog.strings(lc, "bundles");
        JsonObject o = new JsonObject();
        boolean allowed = bundles.isEmpty() || Catalog.owns(user, bundles);
        o.addProperty("success", allowed);
        if (allowed) o.addProperty("url", base + "hls/" + channelId + "/master.m3u8");
        else o.add("bundleIds", lc.get("bundles"));
        return json(o);
    }

    /** The bundles and products on sale, or those that unlock one video or live channel. */
    private Reply bundles(String uid) {
        List<JsonObject> out = new ArrayList<>();
        // Without a videoUid, every store item is listed. With one, only the store items whose id
        // unlocks that video or live channel are listed, in store order.
        List<String> ids = uid == null ? null : catalog.offerIds(uid);
        for (JsonObject s : catalog.store.values()) {
            if (ids == null || ids.contains(Catalog.str(s, "id"))) out.add(s);
        }
        return json(new JsonArray(), out);
    }
}
