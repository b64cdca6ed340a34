/*
 * Shows each MonitorGroupBean as one line of text in a single-layout list, reading the bean from
 * mList by position when bound.
 */
package com.solrelio.zong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrelio.zong.R;
import com.solrelio.zong.model.soap.MonitorGroupBean;

import java.util.List;

public class MonitorGroupAdapter extends BaseRecyclerAdapter<MonitorGroupBean> {

    public MonitorGroupAdapter(Context context, List<MonitorGroupBean> list) {
        super(context, list);
    }

    @Override
    protected BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        return new Holder(View.inflate(mContext, R.layout.item_monitor_group, null));
    }

    private class Holder extends BaseViewHolder {

        private TextView item_monitor_group_text_tv;

        public Holder(View itemView) {
            super(itemView);
            item_monitor_group_text_tv = itemView.findViewById(R.id.item_monitor_group_text_tv);
        }

        @Override
        public void onBindViewHolder(int position) {
            MonitorGroupBean bean = mList.get(position);
            // Built as "Name(ID)", so Name "East" with ID 3 shows "East(3)".
            item_monitor_group_text_tv.setText(String.format("%s(%s)", bean.Name, bean.ID));
        }
    }
}
