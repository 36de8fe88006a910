// Stand-in for Google Cast's MediaMetadata: a media type and string values by key.
package com.google.android.gms.cast;

import java.util.HashMap;
import java.util.Map;

public class MediaMetadata {
    public static final int MEDIA_TYPE_MOVIE = 1;
    /**
     * Google Cast's own KEY_TITLE has different text.
     */
    public static final String KEY_TITLE = "title";

    private final int mediaType;
    private final Map<String, String> values = new HashMap<>();

    public MediaMetadata(int mediaType) {
        this.mediaType = mediaType;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public String getString(String key) {
        return values.get(key);
    }
}
