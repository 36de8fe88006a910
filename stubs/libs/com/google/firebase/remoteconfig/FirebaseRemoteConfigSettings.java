// Stand-in for Firebase Remote Config's settings: the shortest time between two fetches.
package com.google.firebase.remoteconfig;

/**
 * setMinimumFetchIntervalInSeconds here accepts a negative interval, unlike Firebase's builder,
 * which throws IllegalArgumentException; the 12-hour default is the same as Firebase's.
 */
public final class FirebaseRemoteConfigSettings {
    final long minimumFetchIntervalInSeconds;

    private FirebaseRemoteConfigSettings(long interval) {
        minimumFetchIntervalInSeconds = interval;
    }

    public static final class Builder {
        private long interval = 12 * 60 * 60;

        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            interval = seconds;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(interval);
        }
    }
}
