// Stand-in for Google Cast's MediaLoadOptions: whether a load starts playing, and where.
package com.google.android.gms.cast;

/**
 * build() returns the Builder's single instance, so setters called after build() still change
 * those options.
 */
public class MediaLoadOptions {
    private boolean autoplay = true;
    private long playPosition;

    public boolean getAutoplay() {
        return autoplay;
    }

    public long getPlayPosition() {
        return playPosition;
    }

    public static class Builder {
        private final MediaLoadOptions options = new MediaLoadOptions();

        public Builder setAutoplay(boolean autoplay) {
            options.autoplay = autoplay;
            return this;
        }

        public Builder setPlayPosition(long playPosition) {
            options.playPosition = playPosition;
            return this;
        }

        public MediaLoadOptions build() {
            return options;
        }
    }
}
