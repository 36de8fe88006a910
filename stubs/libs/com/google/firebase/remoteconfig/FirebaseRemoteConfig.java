// Stand-in for Firebase Remote Config (no Firebase project is reached): it keeps the app's defaults
// and the values it is given in place of the console's; fetchAndActivate makes the values given
// since the last fetch the active ones, at most once per minimum fetch interval.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> given = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private long lastFetch = Long.MIN_VALUE;

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Task.forResult(null);
    }

    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> values) {
        for (Map.Entry<String, Object> e : values.entrySet()) defaults.put(e.getKey(), String.valueOf(e.getValue()));
        return Task.forResult(null);
    }

    /** What the console would publish: the values the next fetch receives. */
    public synchronized void setValues(Map<String, String> values) {
        given.putAll(values);
        lastFetch = Long.MIN_VALUE;
    }

    public synchronized Task<Boolean> fetchAndActivate() {
        long now = System.currentTimeMillis() / 1000;
        if (lastFetch == Long.MIN_VALUE || now - lastFetch >= settings.minimumFetchIntervalInSeconds) {
            lastFetch = now;
            active.clear();
            active.putAll(given);
        }
        return Task.forResult(null);
    }

    /** The active value, else the default, else "". */
    public synchronized String getString(String key) {
        String value = active.get(key);
        if (value == null) value = defaults.get(key);
        return value == null ? "" : value;
    }
}
