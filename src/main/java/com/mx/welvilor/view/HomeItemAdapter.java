/*
 * Binds Feed items into home_item rows for a MultiType list and reports row taps by position. Each
 * holder owns its layout and a NativeAdSlot. Binding stores the adapter position as the row view's
 * tag, and the adapter, registered as the click listener of every row, reads that tag back and
 * forwards it to OnItemClickListener.
 */
package com.mx.welvilor.view;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mx.welvilor.R;
import com.mx.welvilor.ad.NativeAdSlot;
import com.mx.welvilor.data.Feed;

public class HomeItemAdapter extends me.drakeet.multitype.ItemViewBinder implements View.OnClickListener {

    private OnItemClickListener listener;

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        bindItem((HomeItemViewHolder) holder, (Feed) item);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createHomeItemViewHolder(inflater, parent);
    }

    protected HomeItemViewHolder createHomeItemViewHolder(LayoutInflater inflater, ViewGroup parent) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_item, parent, false);
        // One listener serves all rows; the tapped row is told apart by its tag, not by a captured
        // position.
        itemView.setOnClickListener(this);

        return new HomeItemViewHolder(itemView);
    }

    static class HomeItemViewHolder extends RecyclerView.ViewHolder {

        public final HomeItemLayout itemLayout;
        public final NativeAdSlot tracker;

        public HomeItemViewHolder(View itemView) {
            super(itemView);

            itemLayout = (HomeItemLayout) itemView.findViewById(R.id.item_layout);
            tracker = new NativeAdSlot("Home", itemView, true);
        }

        void bind(int position, Feed feed) {
            tracker.loadAd(position);

            // Rewritten on every bind, so a recycled view reports its current position when
            // tapped.
            itemView.setTag(position);
            itemLayout.setFeed(feed);
        }
    }

    protected void bindItem(final HomeItemViewHolder holder, Feed feed) {
        // Adapter position from the binder, used both as the ad slot index and as the click tag.
        int position = getPosition(holder);

        holder.tracker.loadAd(position);

        holder.bind(position, feed);
    }

    @Override
    public void onClick(View v) {
        // Unboxes the Integer tag stored in bind().
        int pos = (int) v.getTag();
        listener.onItemClick(pos);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
