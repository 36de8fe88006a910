/*
 * Holds values that are fixed in the constructor; CoreApplication builds the instance in onCreate.
 * Only apiBaseUrl and pubNubOrigin can change after construction, through their setters; every
 * other field is final. Settings groups the boolean feature switches that CoreApplication reads
 * from resource booleans.
 */
package co.cytero.core;

/**
 * The app's settings, read once at start from the resources (res/values/settings.xml). The
 * backend's base URL and the chat origin can be pointed elsewhere with the system properties
 * {@code cytero.apiBaseUrl} and {@code cytero.pubNubOrigin} (the tests and the start commands
 * point them at the stub server).
 */
public class CoreConfig {

    private final String applicationId;
    private final String versionName;
    private final String baseDomain;
    private final String shareAppUrl;
    /**
     * Not final, unlike most fields, because setApiBaseUrl can replace it.
     */
    private String apiBaseUrl;
    private String pubNubOrigin;
    private final Settings settings;

    public CoreConfig(String applicationId, String versionName, String baseDomain, String shareAppUrl,
                      String apiBaseUrl, String pubNubOrigin, Settings settings) {
        this.applicationId = applicationId;
        this.versionName = versionName;
        this.baseDomain = baseDomain;
        this.shareAppUrl = shareAppUrl;
        // System.getProperty returns the resource value passed in only when the property is unset,
        // so a set property always wins. For example, with cytero.apiBaseUrl set, the resource URL
        // given to the constructor is ignored.
        this.apiBaseUrl = System.getProperty("cytero.apiBaseUrl", apiBaseUrl);
        this.pubNubOrigin = System.getProperty("cytero.pubNubOrigin", pubNubOrigin);
        this.settings = settings;
    }

    public String getApplicationId() { return applicationId; }

    public String getVersionName() { return versionName; }

    public String getBaseDomain() { return baseDomain; }

    public String getShareAppUrl() { return shareAppUrl; }

    public String getApiBaseUrl() { return apiBaseUrl; }

    /**
     * Replaces the value chosen at construction, including one that came from the system property;
     * later calls to getApiBaseUrl return the new value.
     */
    public void setApiBaseUrl(String apiBaseUrl) { this.apiBaseUrl = apiBaseUrl; }

    public String getPubNubOrigin() { return pubNubOrigin; }

    public void setPubNubOrigin(String pubNubOrigin) { this.pubNubOrigin = pubNubOrigin; }

    public Settings getSettings() { return settings; }

    /**
     * Feature switches, all final once built and never changed afterwards.
     */
    public static class Settings {
        private final boolean playbackV2;
        private final boolean playbackV2LiveEvents;
        private final boolean showTvSplashBackground;

        public Settings(boolean playbackV2, boolean playbackV2LiveEvents, boolean showTvSplashBackground) {
            this.playbackV2 = playbackV2;
            this.playbackV2LiveEvents = playbackV2LiveEvents;
            this.showTvSplashBackground = showTvSplashBackground;
        }

        /**
         * Read from the playback_v2 resource boolean when CoreApplication builds the config.
         */
        public boolean getPlaybackV2() { return playbackV2; }

        public boolean getPlaybackV2LiveEvents() { return playbackV2LiveEvents; }

        public boolean getShowTvSplashBackground() { return showTvSplashBackground; }
    }
}
