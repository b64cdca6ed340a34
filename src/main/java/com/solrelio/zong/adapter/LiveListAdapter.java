/*
 * Shows LiveListModel entries. Entries whose UserID is 0 act as section headers and show only
 * their Title; every other entry is a live-stream row with a thumbnail decoded from a Base64
 * string, plus title, duration, start time and a source label taken from Mode. getItemType picks
 * the row kind from UserID, onCreateHolder inflates the matching layout, and each holder reads its
 * entry from mList by position.
 */
package com.solrelio.zong.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrelio.zong.R;
import com.solrelio.zong.model.socket.LiveListModel;
import com.solrelio.zong.net.socket.constant.LiveMode;

import java.io.ByteArrayInputStream;
import java.util.List;

public class LiveListAdapter extends BaseRecyclerAdapter<LiveListModel> {

    /**
     * onCreateHolder tests only for ITEM_TYPE_VIEW, so any other value, ITEM_TYPE_GROUP included,
     * produces a header holder.
     */
    public static final int ITEM_TYPE_GROUP = 1;
    public static final int ITEM_TYPE_VIEW = 2;

    public LiveListAdapter(Context context, List<LiveListModel> list) {
        super(context, list);
    }

    @Override
    protected int getItemType(int position) {
        LiveListModel info = mList.get(position);
        // Example: UserID 0 gives 1 (header), while UserID 15 gives 2 (stream row).
        return info.UserID == 0 ? ITEM_TYPE_GROUP : ITEM_TYPE_VIEW;
    }

    @Override
    protected BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        return viewType == ITEM_TYPE_VIEW ? new LiveListHolder(View.inflate(mContext, R.layout.item_live_list, null)) : new LiveGroupHolder(View.inflate(mContext, R.layout.item_live_list_group, null));
    }

    private class LiveListHolder extends BaseViewHolder {

        private ImageView item_live_iv;
        private TextView item_live_title_tv;
        private TextView item_live_duration_tv;
        private TextView item_live_time_tv;
        private TextView item_live_from_tv;

        public LiveListHolder(View itemView) {
            super(itemView);
            item_live_iv = itemView.findViewById(R.id.item_live_iv);
            item_live_title_tv = itemView.findViewById(R.id.item_live_title_tv);
            item_live_duration_tv = itemView.findViewById(R.id.item_live_duration_tv);
            item_live_time_tv = itemView.findViewById(R.id.item_live_time_tv);
            item_live_from_tv = itemView.findViewById(R.id.item_live_from_tv);
        }

        @Override
        public void onBindViewHolder(int position) {
            LiveListModel bean = mList.get(position);
            // A null thumbnail clears the image, so a reused holder does not keep the previous
            // row's picture; a failed decode also returns null and clears it the same way.
            if (bean.Thumbnail != null) item_live_iv.setImageBitmap(decodeBitmap(bean.Thumbnail));
            else item_live_iv.setImageBitmap(null);

            item_live_title_tv.setText(bean.Title);
            item_live_duration_tv.setText(bean.TimeSpan);
            item_live_time_tv.setText(bean.StartTime);

            // Only the three LiveMode values get a label; any other mode sets null, which leaves
            // the text empty.
            if (bean.Mode == LiveMode.Camera) item_live_from_tv.setText("摄像头直播");
            else if (bean.Mode == LiveMode.Screen) item_live_from_tv.setText("屏幕直播");
            else if (bean.Mode == LiveMode.Record) item_live_from_tv.setText("录像直播");
            else item_live_from_tv.setText(null);
        }

        /**
         * Turns a Base64 string into a Bitmap, or returns null. Malformed Base64 makes
         * Base64.decode throw, which the catch absorbs; undecodable image bytes make decodeStream
         * return null. RGB_565 stores 2 bytes per pixel with no alpha, so a 100x100 thumbnail
         * takes 20,000 bytes instead of the 40,000 that ARGB_8888 would use.
         */
        public Bitmap decodeBitmap(String base64) {
            Bitmap bit = null;
            try {
                byte[] base64Decode = Base64.decode(base64, Base64.DEFAULT);
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inPreferredConfig = Bitmap.Config.RGB_565;
                bit = BitmapFactory.decodeStream(new ByteArrayInputStream(base64Decode), null, opt);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bit;
        }
    }

    private class LiveGroupHolder extends BaseViewHolder {

        private TextView item_live_list_group_tv;

        LiveGroupHolder(View itemView) {
            super(itemView);
            item_live_list_group_tv = itemView.findViewById(R.id.item_live_list_group_tv);
        }

        @Override
        public void onBindViewHolder(int position) {
            LiveListModel bean = mList.get(position);
            // Header rows show only the entry's Title.
            item_live_list_group_tv.setText(bean.Title);
        }
    }
}
