/*
 * Defines the callbacks a discovery row's binder uses to report selections and more-actions taps
 * back to its host, and to ask the host to show or request a channel and load further videos into
 * a shelf.
 */
package co.cytero.videoapp.ui.fragment.discover;

import androidx.recyclerview.widget.RecyclerView;

import co.cytero.core.api.model.Channel;
import co.cytero.core.api.model.FeaturedVideoItem;
import co.cytero.core.api.model.Playlist;

public interface InnerDiscoveryCallbacks {
    void onPlaylistSelected(Playlist playlist);

    void onChannelDetailsClick(Channel channel);

    void onFeaturedVideoClick(FeaturedVideoItem featuredVideoItem);

    /**
     * Overloaded: channel rows pass their position, while featured items pass only the item.
     */
    void onMoreActionsClicked(Channel channel, int position);

    void onMoreActionsClicked(FeaturedVideoItem item);

    void showOrRequestChannel(Channel channel, ShelfViewHolder holder, ChannelBinder binder);

    void sendChannelSelected(Channel channel, Integer position);

    void loadMoreVideosIfNeeded(RecyclerView shelf, Channel channel);
}
