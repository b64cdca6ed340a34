/*
 * Shows a read-only list of BreakdownBean records with three text views per row. The item click
 * listener is passed on to the base adapter, and this class only inflates and binds the rows.
 */
package com.solrelio.zong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrelio.zong.R;
import com.solrelio.zong.listener.OnItemClickListener;
import com.solrelio.zong.model.http.BreakdownBean;

import java.util.List;

public class BreakdownAdapter extends BaseRecyclerAdapter<BreakdownBean> {

    public BreakdownAdapter(Context context, List<BreakdownBean> list, OnItemClickListener listener) {
        super(context, list, listener);
    }

    @Override
    protected BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // The row is inflated without a parent, so layout params come from RecyclerView's defaults
        // rather than the layout's root.
        return new Holder(View.inflate(mContext, R.layout.item_breakdown, null));
    }

    private class Holder extends BaseViewHolder {
        private TextView item_breakdown_name_tv;
        private TextView item_breakdown_user_tv;
        private TextView item_breakdown_date_tv;

        Holder(View itemView) {
            super(itemView);
            item_breakdown_name_tv = (TextView) itemView.findViewById(R.id.item_breakdown_name_tv);
            item_breakdown_user_tv = (TextView) itemView.findViewById(R.id.item_breakdown_user_tv);
            item_breakdown_date_tv = (TextView) itemView.findViewById(R.id.item_breakdown_date_tv);
        }

        @Override
        public void onBindViewHolder(int position) {
            BreakdownBean bean = mList.get(position);
            item_breakdown_name_tv.setText(bean.Name);
            // Prefixes the reporter's name with a fixed label instead of showing the raw field.
            item_breakdown_user_tv.setText(String.format("上报人: %s", bean.RecordUserName));
            item_breakdown_date_tv.setText(bean.RecordDatetime);
        }
    }
}
