// Stand-in for ExoPlayer's IMA extension (ImaAdsLoader) over the IMA SDK: no ad server is reached.
// Each ad request is answered with no ads, so the content plays; the ad tag asked for is kept.
package com.google.android.exoplayer2.ext.ima;

import android.content.Context;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ads.AdPlaybackState;
import com.google.android.exoplayer2.source.ads.AdsLoader;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.ui.AdViewProvider;
import com.google.android.exoplayer2.upstream.DataSpec;
import java.io.IOException;

public final class ImaAdsLoader implements AdsLoader {
    private Player player;
    private DataSpec lastAdTag;

    private ImaAdsLoader() {
    }

    /** The ad tag of the last ad request (a VMAP URL or a data: URI holding VMAP XML). */
    public DataSpec getLastAdTag() {
        return lastAdTag;
    }

    public Player getPlayer() {
        return player;
    }

    @Override
    public void setPlayer(Player player) {
        this.player = player;
    }

    @Override
    public void release() {
        player = null;
    }

    @Override
    public void setSupportedContentTypes(int... contentTypes) {
    }

    @Override
    public void start(AdsMediaSource adsMediaSource, DataSpec adTagDataSpec, Object adsId,
                      AdViewProvider adViewProvider, EventListener eventListener) {
        lastAdTag = adTagDataSpec;
        eventListener.onAdPlaybackState(new AdPlaybackState(adsId));
    }

    @Override
    public void stop(AdsMediaSource adsMediaSource, EventListener eventListener) {
    }

    @Override
    public void handlePrepareComplete(AdsMediaSource adsMediaSource, int adGroupIndex, int adIndexInAdGroup) {
    }

    @Override
    public void handlePrepareError(AdsMediaSource adsMediaSource, int adGroupIndex, int adIndexInAdGroup,
                                   IOException exception) {
    }

    public static final class Builder {
        public Builder(Context context) {
        }

        public Builder setAdEventListener(AdEvent.AdEventListener listener) {
            return this;
        }

        public Builder setAdErrorListener(AdErrorEvent.AdErrorListener listener) {
            return this;
        }

        public Builder setDebugModeEnabled(boolean debugModeEnabled) {
            return this;
        }

        public ImaAdsLoader build() {
            return new ImaAdsLoader();
        }
    }
}
