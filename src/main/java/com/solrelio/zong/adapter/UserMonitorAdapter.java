/*
 * Lists monitored users, showing each one's online state. In check mode each row also has a
 * checkbox whose state is written back into the bean's checked field. Item clicks go to the
 * listener given to the base adapter.
 */
package com.solrelio.zong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrelio.zong.R;
import com.solrelio.zong.listener.OnItemClickListener;
import com.solrelio.zong.model.http.UserMonitorBean;

import java.util.List;

public class UserMonitorAdapter extends BaseRecyclerAdapter<UserMonitorBean> {
    /**
     * Fixed at construction: true shows the checkbox on every row, and false hides it on every
     * row.
     */
    private final boolean mCheck;

    public UserMonitorAdapter(Context context, List<UserMonitorBean> list, boolean check, OnItemClickListener onItemClickListener) {
        super (context, list, onItemClickListener);
        mCheck = check;
    }

    @Override
    protected BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        return new Holder (View.inflate (mContext, R.layout.item_user_monitor, null));
    }

    private class Holder extends BaseViewHolder {
        private ImageView user_monitor_icon;
        private TextView user_monitor_text;
        private CheckBox user_monitor_check;

        Holder(View itemView) {
            super (itemView);

            user_monitor_icon = (ImageView) itemView.findViewById (R.id.user_monitor_icon);
            user_monitor_text = itemView.findViewById (R.id.user_monitor_text);
            user_monitor_check = itemView.findViewById (R.id.user_monitor_check);
        }

        @Override
        public void onBindViewHolder(int position) {
            UserMonitorBean bean = mList.get (position);

            // A monitorStauts of 0 means offline, so the icon is disabled and the label reads like
            // Name(离线). Any other value enables the icon and shows Name(在线).
            user_monitor_icon.setEnabled (bean.monitorStauts != 0);
            user_monitor_text.setText (String.format ("%s(%s)", bean.monitorName, bean.monitorStauts == 0 ? "离线" : "在线"));

            user_monitor_check.setVisibility (mCheck ? View.VISIBLE : View.GONE);
            // The listener is replaced before setChecked so that a recycled row's old listener
            // never writes into the previous bean. The box shows the user's choice, which the
            // list screen seeds from selectStatus.
            user_monitor_check.setOnCheckedChangeListener ((buttonView, isChecked) -> bean.checked = isChecked);
            // Because the new listener is already in place, any callback this triggers writes the
            // same value back into bean.checked and leaves it unchanged.
            user_monitor_check.setChecked (bean.checked);
        }
    }
}
