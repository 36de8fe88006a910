/*
 * Shows the discovery screen as a RecyclerView with one row per VideoGroupBinder. Each binder's
 * type field picks the row layout, and binding is delegated to that binder together with the host
 * callbacks. The list given to the constructor is used directly, so rows stay in step with it only
 * if it changes through remove or is followed by a notify call.
 */
package co.cytero.videoapp.ui.fragment.discover;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.cytero.videoapp.R;

import java.util.List;

public class VideoGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Keeps only the most recently created featured holder, so that clear can stop its
     * auto-scroll.
     */
    private FeaturedViewHolder mFeaturedViewHolder = null;
    private List<VideoGroupBinder> binders;
    private LayoutInflater mInflater;
    private InnerDiscoveryCallbacks mInnerDiscoveryCallbacks;

    VideoGroupAdapter(List<VideoGroupBinder> binders, Context context, InnerDiscoveryCallbacks mInnerDiscoveryCallbacks){
        this.mInflater = LayoutInflater.from(context);
        this.binders = binders;
        this.mInnerDiscoveryCallbacks = mInnerDiscoveryCallbacks;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The value comes from getItemViewType, which is the binder's type at that position.
        switch (viewType) {
            // types 1 and 3 are both shown as a shelf of videos
            case VideoGroupBinder.TYPE_SHELF:
            case 3:
                View view = mInflater.inflate(R.layout.item_channel_videos, parent, false);
                return new ShelfViewHolder(view);
            case VideoGroupBinder.TYPE_FEATURED:
                view = mInflater.inflate(R.layout.inc_featured, parent, false);
                mFeaturedViewHolder = new FeaturedViewHolder(view);
                return mFeaturedViewHolder;

        }
        return null;
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Only the row that held this holder is unbound; the rows still shown keep theirs.
        int position = holder.getAdapterPosition();
        if (position != RecyclerView.NO_POSITION) {
            binders.get(position).unbind();
        }
    }

    /**
     * Teardown: after this, any later bind passes null callbacks. Each binder is disposed, but the
     * list keeps its entries.
     */
    public void clear() {
        this.mInnerDiscoveryCallbacks = null;
        if (mFeaturedViewHolder != null) {
            mFeaturedViewHolder.cancelFeaturedAutoScroll();
            mFeaturedViewHolder = null;
        }
        for(VideoGroupBinder b : binders){
            b.dispose();
        }

    }

    /**
     * The index is taken before removal so the notify call reports the row's old slot. For
     * example, with [A, B, C], removing B gives position 1, leaves [A, C], and notifies removal at
     * 1. A binder not in the list does nothing.
     */
    void remove(VideoGroupBinder binder){
        int position = binders.indexOf(binder);
        if (position != -1){
            binders.remove(binder);
            notifyItemRemoved(position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return binders.get(position).type;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The binder at this position fills the holder and receives the callbacks, which become
        // null once clear has run.
        binders.get(position).bind(holder, mInnerDiscoveryCallbacks);
    }

    @Override
    public int getItemCount() {
        return binders.size();
    }

}
