/*
 * Shows local media resources. Each row has a thumbnail loaded from file, the file name, the
 * duration with a formatted size, the creation time and a status icon. The icon marks an item as
 * uploaded, selected, or neither. Tapping the thumbnail reports the row position to the button
 * listener, and the adapter itself changes no state in response.
 */
package com.solrelio.zong.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qiao.util.DensityUtil;
import com.qiao.util.FrescoUtil;
import com.solrelio.zong.R;
import com.solrelio.zong.listener.OnItemButtonClickListener;
import com.solrelio.zong.model.soap.ResourceBean;

import java.util.List;

public class UploadAdapter extends BaseRecyclerAdapter<ResourceBean> {
    private final int mSize;
    private final OnItemButtonClickListener mButtonClickListener;

    public UploadAdapter(Context context, List<ResourceBean> list, OnItemButtonClickListener buttonClickListener) {
        super (context, list);
        mButtonClickListener = buttonClickListener;
        // Thumbnail edge: 80 dp converted to pixels once and used as both decode width and height.
        mSize = DensityUtil.dip2px (80);
    }


    @Override
    protected BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        return new UploadAdapter.UploadHolder (View.inflate (mContext, R.layout.item_live_resource, null));
    }

    private class UploadHolder extends BaseViewHolder {


        private SimpleDraweeView item_resource_sdv;
        private TextView item_resource_num_tv;
        private ImageView item_resource_status_iv;
        private TextView item_resource_null_tv;
        private TextView item_resource_time_tv;

        private UploadHolder(View itemView) {
            super (itemView);

            item_resource_sdv = (SimpleDraweeView) itemView.findViewById (R.id.item_resource_sdv);
            item_resource_num_tv = itemView.findViewById (R.id.item_resource_num_tv);
            item_resource_null_tv = itemView.findViewById (R.id.item_resource_null_tv);
            item_resource_time_tv = itemView.findViewById (R.id.item_resource_time_tv);
            item_resource_status_iv = itemView.findViewById (R.id.item_resource_status_iv);

        }

        @Override
        public void onBindViewHolder(int position) {
            ResourceBean bean = mList.get (position);
            FrescoUtil.displayFromFile (item_resource_sdv, bean.Thumbnail, mSize, mSize);
            item_resource_num_tv.setText (bean.FileName);
            // Shown as "duration (size)". Formatter.formatFileSize turns the byte count into a
            // short string with a unit such as KB or MB.
            item_resource_null_tv.setText (String.format ("%1$s (%2$s)", bean.TimeSpan, Formatter.formatFileSize (mContext, bean.FileSize)));
            // Drops a .000 milliseconds part, so a time ending in 10:15:30.000 shows as 10:15:30.
            item_resource_time_tv.setText (bean.CreateTime.replace (".000", ""));
            item_resource_status_iv.setVisibility (View.VISIBLE);

            // An isUpdateSuccess of 1 takes priority over selection. Otherwise a selected item
            // shows the selection icon, and resource 0 leaves the icon empty while the view stays
            // visible.
            item_resource_status_iv.setImageResource (bean.isUpdateSuccess == 1 ? R.drawable.ico_upload_uploaded : bean.isSelected ? R.drawable.ico_upload_sel : 0);

            item_resource_sdv.setOnClickListener (v -> {
                // The listener may be null, and then thumbnail taps do nothing.
                if (mButtonClickListener != null) {
                    mButtonClickListener.onItemButtonClick (position);
                }
            });
        }
    }
}
