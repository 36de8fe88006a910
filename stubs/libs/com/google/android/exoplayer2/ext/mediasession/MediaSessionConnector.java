// Stand-in for ExoPlayer's media session extension (MediaSessionConnector) over androidx.media's
// MediaSessionCompat: the session's playback state follows the player, and the session's
// play/pause/seek/stop commands reach the player.
package com.google.android.exoplayer2.ext.mediasession;

import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import com.google.android.exoplayer2.Player;

public final class MediaSessionConnector {
    private final MediaSessionCompat mediaSession;
    private Player player;

    /**
     * Only these two events refresh the session, so a seek alone leaves its position stale, unlike
     * ExoPlayer's connector.
     */
    private final Player.EventListener playerListener = new Player.EventListener() {
        @Override
        public void onPlaybackStateChanged(int state) {
            update();
        }

        @Override
        public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
            update();
        }
    };

    public MediaSessionConnector(MediaSessionCompat mediaSession) {
        this.mediaSession = mediaSession;
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPlay() {
                if (player != null) player.setPlayWhenReady(true);
            }

            @Override
            public void onPause() {
                if (player != null) player.setPlayWhenReady(false);
            }

            @Override
            public void onSeekTo(long position) {
                if (player != null) player.seekTo(position);
            }

            @Override
            public void onStop() {
                if (player != null) player.stop();
            }
        });
    }

    public void setPlayer(Player player) {
        if (this.player != null) this.player.removeListener(playerListener);
        this.player = player;
        if (player != null) player.addListener(playerListener);
        update();
    }

    private void update() {
        int state = PlaybackStateCompat.STATE_NONE;
        long position = 0;
        if (player != null) {
            position = player.getCurrentPosition();
            switch (player.getPlaybackState()) {
                // Buffering shows as buffering even while paused, where ExoPlayer's connector
                // shows paused.
                case Player.STATE_BUFFERING: state = PlaybackStateCompat.STATE_BUFFERING; break;
                case Player.STATE_READY: state = player.getPlayWhenReady() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED; break;
                case Player.STATE_ENDED: state = PlaybackStateCompat.STATE_STOPPED; break;
                default: state = PlaybackStateCompat.STATE_NONE;
            }
        }
        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SEEK_TO | PlaybackStateCompat.ACTION_STOP)
                .setState(state, position, 1f)
                .build());
    }
}
