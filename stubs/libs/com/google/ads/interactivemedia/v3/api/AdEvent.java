// Stand-in for the IMA SDK's AdEvent: an ad's life-cycle event, by type.
package com.google.ads.interactivemedia.v3.api;

public interface AdEvent {
    enum AdEventType { STARTED, PAUSED, RESUMED, COMPLETED, TAPPED, CLICKED }

    AdEventType getType();

    interface AdEventListener {
        void onAdEvent(AdEvent event);
    }
}
