/*
 * Lists status reports per user. Each row shows an avatar, the user's name, the reported status,
 * and the report time formatted as year/month/day hour:minute. Tapping an avatar passes the row's
 * userId to the listener supplied at construction.
 */
package com.solrelio.zong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qiao.util.FrescoUtil;
import com.qiao.util.ResUtil;
import com.solrelio.zong.R;
import com.solrelio.zong.listener.OnAvatarClickListener;
import com.solrelio.zong.model.http.WatchStatusBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WatchStatusAdapter extends BaseRecyclerAdapter<WatchStatusBean.ItemsBean> {
    private final OnAvatarClickListener mAvatarClickListener;
    /**
     * Avatar edge in pixels, read once from the x128 dimension and used for both width and height.
     */
    private final float mSize;

    /**
     * One formatter is shared by all rows. SimpleDateFormat keeps internal state, so it must be
     * used only from the thread that binds rows.
     */
    private final SimpleDateFormat mSimpleDateFormat;

    public WatchStatusAdapter(Context context, List<WatchStatusBean.ItemsBean> list, OnAvatarClickListener avatarClickListener) {
        super (context, list);
        mAvatarClickListener = avatarClickListener;
        mSize = ResUtil.getDimen (R.dimen.x128);
        // The pattern uses a 24-hour clock with no seconds. The CHINA locale sets the symbols, and
        // the time zone is the device default.
        mSimpleDateFormat = new SimpleDateFormat ("yyyy/MM/dd HH:mm", Locale.CHINA);
    }

    @Override
    protected BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        return new WatchHolder (View.inflate (mContext, R.layout.item_watch_status, null));
    }

    private class WatchHolder extends BaseViewHolder {

        private SimpleDraweeView item_watch_status_avatar_sdv;
        private TextView item_watch_status_name_tv;
        private TextView item_watch_status_tv;
        private TextView item_watch_status_time_tv;

        private WatchHolder(View itemView) {
            super (itemView);
            item_watch_status_avatar_sdv = (SimpleDraweeView) itemView.findViewById (R.id.item_watch_status_avatar_sdv);

            item_watch_status_name_tv = (TextView) itemView.findViewById (R.id.item_watch_status_name_tv);
            item_watch_status_tv = (TextView) itemView.findViewById (R.id.item_watch_status_tv);
            item_watch_status_time_tv = (TextView) itemView.findViewById (R.id.item_watch_status_time_tv);

        }

        @Override
        public void onBindViewHolder(int position) {
            WatchStatusBean.ItemsBean bean = mList.get (position);
            FrescoUtil.display (item_watch_status_avatar_sdv, bean.avatarUrl, mSize, mSize);
            item_watch_status_name_tv.setText (bean.name);
            // Date reads create_time as milliseconds since the epoch, and the shared pattern
            // formats it after the label 上报时间 (report time).
            item_watch_status_time_tv.setText (String.format ("上报时间: %s", mSimpleDateFormat.format (new Date (bean.create_time))));
            // The status is printed as it is after the label 上报状态 (report status).
            item_watch_status_tv.setText (String.format ("上报状态: %s", bean.status));
            // The listener is called without a null check, so the adapter must be built with a
            // non-null one.
            item_watch_status_avatar_sdv.setOnClickListener (v -> mAvatarClickListener.onAvatarClick (bean.userId));
        }
    }
}
