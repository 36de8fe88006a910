// Stand-in for Google Cast's CastButtonFactory: pressing the button starts a session with the
// cast stand-in receiver.
package com.google.android.gms.cast.framework;

import android.content.Context;
import androidx.mediarouter.app.MediaRouteButton;

public final class CastButtonFactory {
    private CastButtonFactory() {
    }

    public static void setUpMediaRouteButton(Context context, MediaRouteButton button) {
        button.setOnClickListener(v -> CastContext.getSharedInstance(context).getSessionManager().startSession());
    }
}
