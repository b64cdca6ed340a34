/*
 * Base adapter that attaches click and long-click handlers to every row the subclass creates, and
 * reports the row's current adapter position to the listeners. It can add one footer row after the
 * data, whose text follows the last footer state set. Subclasses supply holders through
 * onCreateHolder and may split rows into types through getItemType. Because footer rows use a
 * reserved type, getItemViewType is final.
 */
package com.solrelio.zong.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qiao.util.DensityUtil;
import com.solrelio.zong.listener.OnItemClickListener;
import com.solrelio.zong.listener.OnItemLongClickListener;

import java.util.List;

/**
 * Base of the list adapters. Rows come from onCreateHolder and bind themselves by position, which
 * indexes mList directly. A load-more footer row follows the rows once a footer* method has been
 * called; every footer* call also refreshes the list.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * Outside the row types the subclasses use.
     */
    private static final int VIEW_TYPE_FOOTER = Integer.MAX_VALUE;

    /**
     * The state stays FOOTER_NONE until the first footer call, and no method here sets it back, so
     * once shown the footer stays.
     */
    private static final int FOOTER_NONE = 0;
    private static final int FOOTER_LOADING = 1;
    private static final int FOOTER_NO_MORE = 2;
    private static final int FOOTER_FAILED = 3;

    protected Context mContext;
    protected List<T> mList;
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;
    private int mFooterState = FOOTER_NONE;

    public BaseRecyclerAdapter(Context context, List<T> list) {
        this(context, list, null);
    }

    public BaseRecyclerAdapter(Context context, List<T> list, OnItemClickListener listener) {
        mContext = context;
        mList = list;
        mOnItemClickListener = listener;
    }

    protected abstract BaseViewHolder onCreateHolder(ViewGroup parent, int viewType);

    protected int getItemType(int position) {
        return 0;
    }

    @Override
    public final int getItemViewType(int position) {
        // The footer sits just past the data: with 10 rows it is at position 10, and getItemCount
        // returns 11.
        if (mFooterState != FOOTER_NONE && position == mList.size()) {
            return VIEW_TYPE_FOOTER;
        }
        return getItemType(position);
    }

    @Override
    public int getItemCount() {
        return mList.size() + (mFooterState != FOOTER_NONE ? 1 : 0);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The footer holder gets no click or long-click listener, so a tap on it never reaches the
        // item listeners.
        if (viewType == VIEW_TYPE_FOOTER) {
            return new FooterHolder(parent.getContext());
        }
        BaseViewHolder holder = onCreateHolder(parent, viewType);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time, so rows added or removed above are counted.
            // NO_POSITION, which a holder reports while it is being removed, is ignored.
            int position = holder.getAdapterPosition();
            if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                mOnItemClickListener.onItemClick(position);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (mOnItemLongClickListener != null && position != RecyclerView.NO_POSITION) {
                mOnItemLongClickListener.onItemLongClick(position);
                // Returns true only when a listener handled the press; otherwise the view's normal
                // long-press handling goes on.
                return true;
            }
            return false;
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Each holder binds itself from the position; the footer holder ignores it and reads
        // mFooterState.
        holder.onBindViewHolder(position);
    }

    public BaseRecyclerAdapter<T> setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        return this;
    }

    public BaseRecyclerAdapter<T> setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
        return this;
    }

    /**
     * A page arrived and more may follow.
     */
    public void footerLoadCompleted() {
        // The footer shows the loading text, so the list signals that scrolling on can fetch more.
        setFooterState(FOOTER_LOADING);
    }

    public void footerNoMoreData() {
        setFooterState(FOOTER_NO_MORE);
    }

    public void footerFailed() {
        setFooterState(FOOTER_FAILED);
    }

    private void setFooterState(int state) {
        mFooterState = state;
        // A full refresh, because the footer row may appear for the first time or change its text;
        // rows appended to mList before the call are shown by it as well.
        notifyDataSetChanged();
    }

    private class FooterHolder extends BaseViewHolder {

        FooterHolder(Context context) {
            super(new TextView(context));
            TextView textView = (TextView) itemView;
            // A full-width row 40dp high.
            textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(40)));
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(0xFF999999);
            textView.setTextSize(14);
        }

        @Override
        public void onBindViewHolder(int position) {
            ((TextView) itemView).setText(mFooterState == FOOTER_NO_MORE ? "没有更多数据了"
                    : mFooterState == FOOTER_FAILED ? "加载失败" : "加载中...");
        }
    }
}
