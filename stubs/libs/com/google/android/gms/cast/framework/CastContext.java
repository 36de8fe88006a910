// Stand-in for Google Cast's CastContext: one per process, holding the session manager of the
// cast stand-in (no real device is looked for).
package com.google.android.gms.cast.framework;

import android.content.Context;

public class CastContext {
    private static CastContext instance;

    private final SessionManager sessionManager = new SessionManager();

    private CastContext() {
    }

    public static synchronized CastContext getSharedInstance(Context context) {
        if (instance == null) instance = new CastContext();
        return instance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }
}
