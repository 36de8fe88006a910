// Stand-in for Google Cast's RemoteMediaClient: the stand-in receiver's player. It keeps the loaded
// media, its state and position (advancing with the clock while playing, ending at the media's
// stream duration), obeys play/pause/seek/stop, and tells its listeners.
package com.google.android.gms.cast.framework.media;

import android.os.SystemClock;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import java.util.ArrayList;
import java.util.List;

public class RemoteMediaClient {

    public interface Listener {
        void onStatusUpdated();

        default void onMetadataUpdated() {
        }

        default void onQueueStatusUpdated() {
        }

        default void onPreloadStatusUpdated() {
        }

        default void onSendingRemoteMediaRequest() {
        }

        default void onAdBreakStatusUpdated() {
        }
    }

    public interface MediaChannelResult extends Result {
    }

    private final List<Listener> listeners = new ArrayList<>();
    private MediaInfo media;
    private int state = MediaStatus.PLAYER_STATE_IDLE;
    private int idleReason = MediaStatus.IDLE_REASON_NONE;
    private long position;
    private long since;

    public PendingResult<MediaChannelResult> load(MediaInfo mediaInfo, MediaLoadOptions options) {
        media = mediaInfo;
        position = options.getPlayPosition();
        idleReason = MediaStatus.IDLE_REASON_NONE;
        setState(options.getAutoplay() ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED);
        return done(Status.RESULT_SUCCESS);
    }

    public PendingResult<MediaChannelResult> play() {
        if (media == null) return done(new Status(CommonStatusCodes.ERROR));
        setState(MediaStatus.PLAYER_STATE_PLAYING);
        return done(Status.RESULT_SUCCESS);
    }

    public PendingResult<MediaChannelResult> pause() {
        if (media == null) return done(new Status(CommonStatusCodes.ERROR));
        setState(MediaStatus.PLAYER_STATE_PAUSED);
        return done(Status.RESULT_SUCCESS);
    }

    public PendingResult<MediaChannelResult> seek(long position) {
        if (media == null) return done(new Status(CommonStatusCodes.ERROR));
        this.position = Math.max(0, position);
        since = SystemClock.elapsedRealtime();
        notifyListeners();
        return done(Status.RESULT_SUCCESS);
    }

    public PendingResult<MediaChannelResult> stop() {
        if (media == null) return done(new Status(CommonStatusCodes.ERROR));
        idleReason = MediaStatus.IDLE_REASON_CANCELED;
        setState(MediaStatus.PLAYER_STATE_IDLE);
        media = null;
        position = 0;
        return done(Status.RESULT_SUCCESS);
    }

    public long getStreamDuration() {
        return media == null ? 0 : media.getStreamDuration();
    }

    public long getApproximateStreamPosition() {
        advance();
        return position;
    }

    public MediaStatus getMediaStatus() {
        if (media == null && idleReason == MediaStatus.IDLE_REASON_NONE) return null;
        advance();
        return new MediaStatus(media, state, idleReason, position);
    }

    public MediaInfo getMediaInfo() {
        return media;
    }

    public void addListener(Listener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    private void advance() {
        long now = SystemClock.elapsedRealtime();
        if (state == MediaStatus.PLAYER_STATE_PLAYING) {
            position += now - since;
            long duration = getStreamDuration();
            // The end is found only when the position is read, and no listener hears of it, while
            // Google Cast's client tells its listeners when the receiver reports the finish.
            if (duration > 0 && position >= duration) {
                position = duration;
                state = MediaStatus.PLAYER_STATE_IDLE;
                idleReason = MediaStatus.IDLE_REASON_FINISHED;
            }
        }
        since = now;
    }

    private void setState(int newState) {
        advance();
        state = newState;
        notifyListeners();
    }

    /**
     * Listeners are told inside the calling method, before it returns, while Google Cast's client
     * tells them once the receiver's status arrives.
     */
    private void notifyListeners() {
        for (Listener l : new ArrayList<>(listeners)) l.onStatusUpdated();
    }

    private static PendingResult<MediaChannelResult> done(Status status) {
        return new PendingResult<>(() -> status);
    }
}
