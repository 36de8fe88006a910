package co.cytero.videoapp.data;

import androidx.annotation.Nullable;

import co.cytero.core.api.model.Channel;
import co.cytero.core.api.model.Consumer;
import co.cytero.core.api.model.Playlist;
import co.cytero.core.api.model.VideoItem;

/**
 * What the phone app shows now: the site's settings (consumer), the channel or playlist being
 * watched and its current video. The home screen and the player set it; the action bar, the deep
 * links and the legacy player read it.
 */
public final class DataProvider {
    private static final DataProvider INSTANCE = new DataProvider();

    private Consumer consumer = new Consumer();
    private Channel channel;
    private Playlist playlist;
    private VideoItem currentVideo;

    private DataProvider() {
    }

    public static DataProvider getInstance() {
        return INSTANCE;
    }

    public Consumer getConsumer() {
        return consumer;
    }

    public void setConsumer(Consumer consumer) {
        this.consumer = consumer;
    }

    public Channel getChannel() {
        return channel;
    }

    public void setChannel(@Nullable Channel channel) {
        this.channel = channel;
    }

    @Nullable
    public Playlist getPlaylist() {
        return playlist;
    }

    @Nullable
    public VideoItem getCurrentVideo() {
        return currentVideo;
    }

    public void setCurrentVideo(@Nullable VideoItem currentVideo) {
        this.currentVideo = currentVideo;
    }
}
