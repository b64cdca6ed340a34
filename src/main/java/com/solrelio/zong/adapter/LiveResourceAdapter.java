/*
 * Shows uploaded ResourceBean items in a single row layout. Each row loads a thumbnail from the
 * host that NetworkConfig reports, then shows the resource number, the title with its duration,
 * the upload time and a fixed source label.
 */
package com.solrelio.zong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qiao.util.DensityUtil;
import com.qiao.util.FrescoUtil;
import com.solrelio.zong.R;
import com.solrelio.zong.model.soap.ResourceBean;
import com.solrelio.zong.net.NetworkConfig;

import java.util.List;

public class LiveResourceAdapter extends BaseRecyclerAdapter<ResourceBean> {

    /**
     * Computed once when the adapter is created and passed as both width and height for every
     * thumbnail load.
     */
    private final int mSize = DensityUtil.dip2px(80);

    public LiveResourceAdapter(Context context, List<ResourceBean> list) {
        super(context, list);
    }

    @Override
    protected BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so this adapter only ever creates one kind of holder.
        return new LiveResourceHolder(View.inflate(mContext, R.layout.item_live_resource, null));
    }

    private class LiveResourceHolder extends BaseViewHolder {

        private SimpleDraweeView item_resource_sdv;
        private TextView item_resource_num_tv;
        private TextView item_resource_null_tv;
        private TextView item_resource_time_tv;
        private TextView item_resource_from_tv;
        private ImageView item_resource_download_iv;

        public LiveResourceHolder(View itemView) {
            super(itemView);
            item_resource_sdv = itemView.findViewById(R.id.item_resource_sdv);
            item_resource_num_tv = itemView.findViewById(R.id.item_resource_num_tv);
            item_resource_null_tv = itemView.findViewById(R.id.item_resource_null_tv);
            item_resource_time_tv = itemView.findViewById(R.id.item_resource_time_tv);
            item_resource_from_tv = itemView.findViewById(R.id.item_resource_from_tv);
            item_resource_download_iv = itemView.findViewById(R.id.item_resource_download_iv);
        }

        @Override
        public void onBindViewHolder(int position) {
            ResourceBean resource = mList.get(position);
            FrescoUtil.display(item_resource_sdv, String.format("http://%s/%s", NetworkConfig.getMHost(), resource.Thumbnail), mSize, mSize);

            // The fixed label prefix is followed directly by ResourcesID.
            item_resource_num_tv.setText(String.format("节目号: %s", resource.ResourcesID));
            // Title and duration share one line, e.g. Title "Intro" and TimeSpan "05:00" show
            // "Intro(05:00)".
            item_resource_null_tv.setText(String.format("%s(%s)", resource.Title, resource.TimeSpan));

            // replace removes every ".000" occurrence, so "12:30:00.000" shows as "12:30:00".
            item_resource_time_tv.setText(resource.UploadTime.replace(".000", ""));
            item_resource_from_tv.setText("上传资源");
        }
    }
}
