// Stand-in for Google Cast's CastDevice: the receiver device of the cast stand-in, known by its name.
package com.google.android.gms.cast;

public class CastDevice {
    private final String friendlyName;

    public CastDevice(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public String getFriendlyName() {
        return friendlyName;
    }
}
