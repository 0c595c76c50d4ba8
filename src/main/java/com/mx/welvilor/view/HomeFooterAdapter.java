/*
 * Shows a list footer from a MultiType binder: the holder wraps a HomeFooterView, and the binder
 * keeps the latest created view in footerView so setFooterState and resetFooterState can drive it
 * directly. Before any view exists, a result is parked in pendingState and replayed once when the
 * holder is created.
 */
package com.mx.welvilor.view;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mx.welvilor.data.ResultCode;
import com.mx.welvilor.utils.DensityUtils;

public class HomeFooterAdapter extends me.drakeet.multitype.ItemViewBinder {

    /**
     * Result waiting for the first footer view; null means the next created view starts in
     * loading.
     */
    private ResultCode pendingState = null;
    private HomeFooterView footerView;

    static class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class FooterData {
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        bindFooter((FooterViewHolder) holder, (FooterData) item);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createFooterViewHolder(inflater, parent);
    }

    public void setFooterState(ResultCode result) {
        if (footerView != null) {
            footerView.handleResult(result);
        } else {
            pendingState = result;
        }
    }

    public void resetFooterState() {
        if (footerView != null) {
            footerView.startLoading();
        } else {
            pendingState = null;
        }
    }

    protected FooterViewHolder createFooterViewHolder(LayoutInflater inflater, ViewGroup parent) {
        footerView = new HomeFooterView(parent.getContext());
        final FooterViewHolder vh = new FooterViewHolder(footerView);
        // The parked result is consumed once, so a view created later starts loading rather than
        // showing the same result again.
        if (pendingState != null) {
            footerView.handleResult(pendingState);
            pendingState = null;
        } else {
            footerView.startLoading();
        }
        return vh;
    }

    protected void bindFooter(final FooterViewHolder holder, FooterData footer) {
        // 70 dp tall and full span, so the footer stretches across every staggered-grid column
        // instead of sitting in one.
        StaggeredGridLayoutManager.LayoutParams lp = new StaggeredGridLayoutManager.LayoutParams(StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(70));
        lp.setFullSpan(true);
        holder.itemView.setLayoutParams(lp);
    }
}
