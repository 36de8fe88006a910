package co.cytero.core.api.model;

import java.util.List;

/**
 * A series as an item (built by VideoItem.fromSeries, or read from a channel's series page).
 */
public class SeriesVideoItem extends VideoItem {

    /** Ids (Channel.id) of the channels the series belongs to. */
    private List<String> mChannelItemIds;

    public SeriesVideoItem() {
    }

    SeriesVideoItem(List<String> channelItemIds) {
        mChannelItemIds = channelItemIds;
    }

    public List<String> getChannelItemIds() {
        return mChannelItemIds;
    }
}
