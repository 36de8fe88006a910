// Stand-in for the IMA SDK's AdErrorEvent: an ad that could not be loaded or played.
package com.google.ads.interactivemedia.v3.api;

public interface AdErrorEvent {
    AdError getError();

    interface AdErrorListener {
        void onAdError(AdErrorEvent event);
    }
}
