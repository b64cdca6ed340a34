/*
 * Shows terminals as rows from one shared layout, each with the item's name, and hands item clicks
 * to the listener given to the base adapter.
 */
package com.solrelio.zong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrelio.zong.R;
import com.solrelio.zong.listener.OnItemClickListener;
import com.solrelio.zong.model.http.TerminalBean;

import java.util.List;

public class TerminalListAdapter extends BaseRecyclerAdapter<TerminalBean.ItemsBean> {
    public TerminalListAdapter(Context context, List<TerminalBean.ItemsBean> list, OnItemClickListener onItemClickListener) {
        super (context, list, onItemClickListener);
    }

    @Override
    protected BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        return new Holder (View.inflate (mContext, R.layout.item_terminal_list, null));
    }

    private class Holder extends BaseViewHolder {


        private TextView item_terminal_name_tv;

        public Holder(View itemView) {
            super (itemView);

            item_terminal_name_tv = itemView.findViewById (R.id.item_terminal_name_tv);
        }

        @Override
        public void onBindViewHolder(int position) {
            // Only the name field is shown, and other fields of the item are ignored.
            item_terminal_name_tv.setText (mList.get (position).name);
        }
    }
}
