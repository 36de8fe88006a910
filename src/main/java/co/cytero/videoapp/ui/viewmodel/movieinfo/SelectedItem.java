/*
 * Records one selection as one of four kinds: nothing, a movie with its channel, or an episode or
 * extra given as a list of items plus a position and the chosen item. Each static factory starts a
 * fresh builder, sets only the fields its kind uses and returns the instance. The unused fields
 * stay null or zero, so callers should check getType before reading the others. There are no
 * public setters, so the fields are fixed once a factory returns.
 */
package co.cytero.videoapp.ui.viewmodel.movieinfo;

import co.cytero.core.api.model.Channel;
import co.cytero.core.api.model.VideoItem;

import java.util.ArrayList;
import java.util.Arrays;

public class SelectedItem {
    public Type getType() {
        return type;
    }

    public VideoItem getVideoItem() {
        return videoItem;
    }

    public Channel getChannel() {
        return channel;
    }

    public ArrayList<VideoItem> getVideoItems() {
        return videoItems;
    }

    /**
     * The index is stored as given and is not checked against the bounds of getVideoItems; it is 0
     * for None and Movie.
     */
    public int getIndex() {
        return index;
    }

    public enum Type {None, Movie, Episode, Extra}
    private Type type;
    private Channel channel;
    private VideoItem videoItem;
    private ArrayList<VideoItem> videoItems;
    private int index;

    /**
     * Only the type is set, so channel, videoItem and videoItems are null and index is 0.
     */
    public static SelectedItem unselect() {
        return builder()
                .setType(Type.None)
                .build();
    }

    public static SelectedItem selectMovie(VideoItem videoItem, Channel channel) {
        return builder()
                .setType(Type.Movie)
                .setVideoItem(videoItem)
                .setChannel(channel)
                .build();
    }

    public static SelectedItem selectEpisode(VideoItem[] videoItems, int index, VideoItem videoItem) {
        // Copies the array into a new ArrayList, so later writes to the array do not show in the
        // stored list; the ArrayList overload keeps the caller's own list instead.
        return selectEpisode(new ArrayList<>(Arrays.asList(videoItems)), index, videoItem);
    }

    /**
     * Channel stays null for episodes and extras; only selectMovie sets one.
     */
    public static SelectedItem selectEpisode(ArrayList<VideoItem> videoItems, int index, VideoItem videoItem) {
        return builder()
                .setType(Type.Episode)
                .setVideoItems(videoItems)
                .setIndex(index)
                .setVideoItem(videoItem)
                .build();
    }

    public static SelectedItem selectExtra(VideoItem[] videoItems, int index, VideoItem videoItem) {
        return selectExtra(new ArrayList<>(Arrays.asList(videoItems)), index, videoItem);
    }

    public static SelectedItem selectExtra(ArrayList<VideoItem> videoItems, int index, VideoItem videoItem) {
        return builder()
                .setType(Type.Extra)
                .setVideoItems(videoItems)
                .setIndex(index)
                .setVideoItem(videoItem)
                .build();
    }

    private static SelectedItemBuilder builder() {
        return new SelectedItemBuilder();
    }


    private static class SelectedItemBuilder {
        /**
         * The builder writes straight into this single instance and build hands back that same
         * object, so each factory call needs its own builder to get a distinct SelectedItem.
         */
        private final SelectedItem selectedItem = new SelectedItem();

        SelectedItemBuilder() {

        }

        public SelectedItemBuilder setType(Type type) {
            selectedItem.type = type;
            return this;
        }

        public SelectedItemBuilder setVideoItem(VideoItem videoItem) {
            selectedItem.videoItem = videoItem;
            return this;
        }

        public SelectedItemBuilder setChannel(Channel channel) {
            selectedItem.channel = channel;
            return this;
        }

        public SelectedItemBuilder setVideoItems(ArrayList<VideoItem> videoItems) {
            selectedItem.videoItems = videoItems;
            return this;
        }

        public SelectedItemBuilder setIndex(int index) {
            selectedItem.index = index;
            return this;
        }

        public SelectedItem build() {
            return selectedItem;
        }
    }
}
