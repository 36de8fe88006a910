// Stand-in for Google Cast's CastSession: a connection to the stand-in receiver, with its media
// client.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class CastSession {
    private final String sessionId;
    private final CastDevice castDevice;
    /**
     * Never null here, while Google Cast's CastSession gives null when the session is not
     * connected.
     */
    private final RemoteMediaClient remoteMediaClient = new RemoteMediaClient();

    CastSession(String sessionId, CastDevice castDevice) {
        this.sessionId = sessionId;
        this.castDevice = castDevice;
    }

    public String getSessionId() {
        return sessionId;
    }

    public CastDevice getCastDevice() {
        return castDevice;
    }

    public RemoteMediaClient getRemoteMediaClient() {
        return remoteMediaClient;
    }
}
