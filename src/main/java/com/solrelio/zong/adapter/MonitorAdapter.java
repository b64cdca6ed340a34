/*
 * Shows each MonitorBean as a single line of text in a one-layout list, reading the bean from
 * mList by position at bind time.
 */
package com.solrelio.zong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrelio.zong.R;
import com.solrelio.zong.model.soap.MonitorBean;

import java.util.List;

public class MonitorAdapter extends BaseRecyclerAdapter<MonitorBean> {

    public MonitorAdapter(Context context, List<MonitorBean> list) {
        super(context, list);
    }

    @Override
    protected BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        return new Holder(View.inflate(mContext, R.layout.item_monitor, null));
    }

    private class Holder extends BaseViewHolder {

        private TextView item_monitor_text_tv;

        public Holder(View itemView) {
            super(itemView);
            item_monitor_text_tv = itemView.findViewById(R.id.item_monitor_text_tv);
        }

        @Override
        public void onBindViewHolder(int position) {
            MonitorBean bean = mList.get(position);
            // Built as "Name(Url)[state]". OnLineState 0 selects the first label and any other
            // value the second, so Name "Gate", Url "u" and state 0 give "Gate(u)[在线]".
            item_monitor_text_tv.setText(String.format("%s(%s)[%s]", bean.Name, bean.Url, bean.OnLineState == 0 ? "在线" : "离线"));
        }
    }
}
