/*
 * Detects that a RecyclerView list has reached its end, for paging. Only LinearLayoutManager and
 * its subclasses are checked. With 20 items, a scroll that stops with position 19 visible calls
 * onLoadMore; an empty list never does, because the last visible position is NO_POSITION. It fires
 * on every idle scroll at the end, so callers must ignore calls while a load is running.
 */
package com.solrelio.zong.listener;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoadMore() when a scroll of the list comes to rest with its last item visible.
 */
public abstract class OnRecyclerScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager instanceof LinearLayoutManager) {
            int lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            if (lastVisible != RecyclerView.NO_POSITION && lastVisible >= layoutManager.getItemCount() - 1) {
                onLoadMore();
            }
        }
    }

    public abstract void onLoadMore();
}
