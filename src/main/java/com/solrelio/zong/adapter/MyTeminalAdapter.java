/*
 * Shows a list of terminal records, one inflated row per item, filling each row with the item's
 * name, its terminal number and its creation text.
 */
package com.solrelio.zong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrelio.zong.R;
import com.solrelio.zong.model.http.TerminalListBean;

import java.util.List;

public class MyTeminalAdapter extends BaseRecyclerAdapter<TerminalListBean.ItemsBean> {

    public MyTeminalAdapter(Context context, List<TerminalListBean.ItemsBean> list) {
        super(context, list);
    }

    @Override
    protected BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is ignored.
        return new Holder (View.inflate (mContext, R.layout.item_teminal_list, null));
    }

    private class Holder extends BaseViewHolder {
        private TextView item_teminal_name_tv;
        private TextView item_teminal_num_tv;
        private TextView item_teminal_addtime_tv;


        public Holder(View itemView) {
            super (itemView);

            item_teminal_name_tv = itemView.findViewById (R.id.item_teminal_name_tv);
            item_teminal_num_tv = itemView.findViewById (R.id.item_teminal_num_tv);
            item_teminal_addtime_tv = itemView.findViewById (R.id.item_teminal_addtime_tv);

        }

        @Override
        public void onBindViewHolder(int position) {
            TerminalListBean.ItemsBean bean = mList.get (position);
            item_teminal_name_tv.setText (bean.name);
            // The number gets the label 终端号 (terminal number), so a terminalNo of 42 shows as
            // 终端号:42, and a null one shows as 终端号:null because %s prints null as that word.
            item_teminal_num_tv.setText (String.format ("终端号:%s", bean.terminalNo));
            // The creation value is shown exactly as the bean holds it, with no date formatting.
            item_teminal_addtime_tv.setText (bean.create);
        }
    }

}
