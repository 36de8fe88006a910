/*
 * Every published message stays in one in-memory list for the server's lifetime. Subscribe and
 * history match messages by channel name alone, so clients on different subscribe keys share
 * channels, unlike PubNub, where each subscribe key is its own keyspace.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the PubNub network that the chat's PubNub SDK talks to (its origin pointed at the
 * stub server): publish, subscribe (a long poll that answers as soon as a message is published on
 * one of the channels, or after WAIT_MS), history, time and presence leave. Messages are kept in
 * memory with timetokens counting 100 ns units.
 */
final class PubNubRoutes {

    static final List<String> ROOTS = Arrays.asList("time", "publish", "v2");
    private static final long WAIT_MS = 10_000;

    private final List<JsonObject> messages = new ArrayList<>();
    private long lastTimetoken;

    private synchronized long nextTimetoken() {
        lastTimetoken = Math.max(lastTimetoken + 1, System.currentTimeMillis() * 10_000);
        return lastTimetoken;
    }

    /** Answers the PubNub call at this path (already split), or null when it is none. */
    JsonElement answer(List<String> path, Map<String, String> query) throws InterruptedException {
        switch (path.get(0)) {
            case "time": {
                JsonArray a = new JsonArray();
                a.add(nextTimetoken());
                return a;
            }
            case "publish": {
                // publish/{pubKey}/{subKey}/0/{channel}/0/{message}
                if (path.size() < 7) return null;
                long tt = nextTimetoken();
                JsonObject m = new JsonObject();
                m.addProperty("a", "1");
                m.addProperty("f", 0);
                m.addProperty("i", query.getOrDefault("uuid", ""));
                JsonObject meta = new JsonObject();
                meta.addProperty("t", String.valueOf(tt));
                meta.addProperty("r", 0);
                m.add("p", meta);
                m.addProperty("k", path.get(2));
                m.addProperty("c", path.get(4));
                m.add("d", JsonParser.parseString(path.get(6)));
                synchronized (this) {
                    messages.add(m);
                    notifyAll();
                }
                JsonArray a = new JsonArray();
                a.add(1);
                a.add("Sent");
                a.add(String.valueOf(tt));
                return a;
            }
            default:
                return v2(path, query);
        }
    }

    private JsonElement v2(List<String> path, Map<String, String> query) throws InterruptedException {
        if (path.size() >= 4 && path.get(1).equals("subscribe")) {
            // v2/subscribe/{subKey}/{channels}/0?tt=...
            List<String> channels = Arrays.asList(path.get(3).split(","));
            long since = Long.parseLong(query.getOrDefault("tt", "0"));
            JsonArray found = new JsonArray();
            long tt;
            synchronized (this) {
                if (since == 0) return envelope(nextTimetoken(), found);
                long deadline = System.currentTimeMillis() + WAIT_MS;
                while (true) {
                    for (JsonObject m : messages) {
                        if (channels.contains(m.get("c").getAsString()) && timetoken(m) > since) found.add(m);
                    }
                    long left = deadline - System.currentTimeMillis();
                    if (found.size() > 0 || left <= 0) break;
                    wait(left);
                }
                tt = found.size() > 0 ? timetoken(found.get(found.size() - 1).getAsJsonObject()) : since;
            }
            return envelope(tt, found);
        }
        if (path.size() >= 6 && path.get(1).equals("history")) {
            // v2/history/sub-key/{subKey}/channel/{channel}?count=...&include_token=true
            int count = Integer.parseInt(query.getOrDefault("count", "100"));
            List<JsonObject> inChannel = new ArrayList<>();
            synchronized (this) {
                for (JsonObject m : messages) if (m.get("c").getAsString().equals(path.get(5))) inChannel.add(m);
            }
            JsonArray list = new JsonArray();
            long start = 0;
            long end = 0;
            for (JsonObject m : inChannel.subList(Math.max(0, inChannel.size() - count), inChannel.size())) {
                JsonObject entry = new JsonObject();
                entry.add("message", m.get("d"));
                entry.addProperty("timetoken", timetoken(m));
                list.add(entry);
                start = start == 0 ? timetoken(m) : start;
                end = timetoken(m);
            }
            JsonArray a = new JsonArray();
            a.add(list);
            a.add(start);
            a.add(end);
            return a;
        }
        // Any presence path, leave or otherwise, gets the same OK and nothing is recorded, so no
        // presence state or presence events exist here.
        if (path.size() >= 2 && path.get(1).equals("presence")) {
            JsonObject o = new JsonObject();
            o.addProperty("status", 200);
            o.addProperty("message", "OK");
            o.addProperty("service", "Presence");
            return o;
        }
        return null;
    }

    private static long timetoken(JsonObject m) {
        return m.getAsJsonObject("p").get("t").getAsLong();
    }

    private static JsonObject envelope(long tt, JsonArray found) {
        JsonObject t = new JsonObject();
        t.addProperty("t", String.valueOf(tt));
        t.addProperty("r", 0);
        JsonObject o = new JsonObject();
        o.add("t", t);
        o.add("m", found);
        return o;
    }
}
