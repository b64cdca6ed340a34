/*
 * Shows push history entries as centered text rows, one per item, each showing the entry's
 * terminal field. The rows are built in code instead of from a layout, and item clicks go to the
 * listener handed to the base adapter.
 */
package com.solrelio.zong.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qiao.util.ResUtil;
import com.solrelio.zong.R;
import com.solrelio.zong.listener.OnItemClickListener;
import com.solrelio.zong.model.http.PushHistoryBean;

import java.util.List;

public class PushHistoryAdapter extends BaseRecyclerAdapter<PushHistoryBean.ItemsBean> {
    public PushHistoryAdapter(Context context, List<PushHistoryBean.ItemsBean> list, OnItemClickListener onItemClickListener) {
        super (context, list, onItemClickListener);
    }

    @Override
    protected BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView (mContext);
        // The color state list and the selector background make the row's color and background
        // follow its view state, such as pressed.
        textView.setTextColor (ResUtil.getColorStateList (R.color.selector_login_button));
        textView.setTextSize (TypedValue.COMPLEX_UNIT_PX, ResUtil.getDimen (R.dimen.textSize44));
        textView.setGravity (Gravity.CENTER);
        // A single padding value from the x25 dimension is applied to all four sides.
        int padding = (int) ResUtil.getDimen (R.dimen.x25);
        textView.setPadding (padding, padding, padding, padding);
        textView.setBackgroundResource (R.drawable.selector_check_button);
        return new PushHistoryAdapter.Holder (textView);
    }

    private class Holder extends BaseViewHolder {
        TextView mTextView;

        public Holder(View itemView) {
            super (itemView);

            // onCreateHolder passes a bare TextView as the row, so this cast always holds.
            mTextView = (TextView) itemView;
        }

        @Override
        public void onBindViewHolder(int position) {
            mTextView.setText (mList.get (position).terminal);
        }
    }
}
