/*
 * Shows UserBean.ItemsBean users in one shared row layout and changes which parts are visible
 * according to a mode fixed in the constructor. In contact mode a row shows online status; in
 * user-check mode the handle button carries the review state; in the monitor modes an arrow
 * replaces the right block; in allocate mode the status is blanked but keeps its space. Avatar
 * taps report the user's id, and handle-button taps report the row position, each to a listener
 * supplied at construction.
 */
package com.solrelio.zong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qiao.util.FrescoUtil;
import com.qiao.util.ResUtil;
import com.solrelio.zong.R;
import com.solrelio.zong.listener.OnAvatarClickListener;
import com.solrelio.zong.listener.OnItemButtonClickListener;
import com.solrelio.zong.model.http.UserBean;

import java.util.List;

public class MonitorUserAdapter extends BaseRecyclerAdapter<UserBean.ItemsBean> {

    /**
     * Modes passed in as type; onBindViewHolder branches on them, and allocate also covers any
     * larger value.
     */
    public static final int TYPE_CONTACT = 0; // 通讯录
    public static final int TYPE_USER_CHECK = 1; // 用户审核
    public static final int TYPE_MONITOR = 2; // 视频监控
    public static final int TYPE_AREA_MONITOR = 3; // 管辖监控
    public static final int TYPE_ALLOCATE = 4; // 选择调度

    /**
     * Final, so every row in one adapter instance takes the same branch in onBindViewHolder, and
     * the views that branch hides stay hidden across reused holders.
     */
    private final int mType;
    private final int mAvatarSize;
    private final OnAvatarClickListener mAvatarClickListener;
    private final OnItemButtonClickListener mButtonClickListener;

    public MonitorUserAdapter(Context context, List<UserBean.ItemsBean> list, int type, OnAvatarClickListener avatarClickListener, OnItemButtonClickListener buttonClickListener) {
        super(context, list);
        mType = type;
        // Resolved once here and passed as both width and height for each avatar load.
        mAvatarSize = (int) ResUtil.getDimen(R.dimen.x128);
        mAvatarClickListener = avatarClickListener;
        mButtonClickListener = buttonClickListener;
    }

    @Override
    protected BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        return new Holder(View.inflate(mContext, R.layout.item_monitor_user, null));
    }

    private class Holder extends BaseViewHolder {

        private View item_monitor_user_right_ll;
        private View item_monitor_user_arrow_iv;
        private SimpleDraweeView item_monitor_user_avatar_sdv;
        private TextView item_monitor_user_name_tv;
        private TextView item_monitor_user_company_tv;
        private TextView item_monitor_user_position_tv;
        private TextView item_monitor_user_status_tv;
        private TextView item_monitor_user_handle_tv;

        Holder(View itemView) {
            super(itemView);
            item_monitor_user_right_ll = itemView.findViewById(R.id.item_monitor_user_right_ll);
            item_monitor_user_arrow_iv = itemView.findViewById(R.id.item_monitor_user_arrow_iv);
            item_monitor_user_avatar_sdv = itemView.findViewById(R.id.item_monitor_user_avatar_sdv);
            item_monitor_user_name_tv = itemView.findViewById(R.id.item_monitor_user_name_tv);
            item_monitor_user_company_tv = itemView.findViewById(R.id.item_monitor_user_company_tv);
            item_monitor_user_position_tv = itemView.findViewById(R.id.item_monitor_user_position_tv);
            item_monitor_user_status_tv = itemView.findViewById(R.id.item_monitor_user_status_tv);
            item_monitor_user_handle_tv = itemView.findViewById(R.id.item_monitor_user_handle_tv);
        }

        @Override
        public void onBindViewHolder(int position) {
            UserBean.ItemsBean bean = mList.get(position);
            FrescoUtil.display(item_monitor_user_avatar_sdv, bean.avatarUrl, mAvatarSize, mAvatarSize);
            // The lambda captures this bean, so a tap reports the id of the user bound here.
            item_monitor_user_avatar_sdv.setOnClickListener(v -> mAvatarClickListener.onAvatarClick(bean.id));
            // The listener gets the bind-time position rather than the bean, so it must look the
            // item up itself.
            item_monitor_user_handle_tv.setOnClickListener(v -> mButtonClickListener.onItemButtonClick(position));

            item_monitor_user_name_tv.setText(bean.name);
            item_monitor_user_company_tv.setText(bean.dept);
            item_monitor_user_position_tv.setText(bean.job);

            if (mType == TYPE_CONTACT) {
                item_monitor_user_handle_tv.setVisibility(View.GONE);
                item_monitor_user_arrow_iv.setVisibility(View.GONE);
                // Same rule as CovertUserAdapter: a non-zero userID shows the online label and
                // colorOnline, and 0 shows the offline label and colorTextLight.
                item_monitor_user_status_tv.setText(bean.userID != 0 ? "在线" : "离线");
                item_monitor_user_status_tv.setTextColor(ResUtil.getColor(bean.userID != 0 ? R.color.colorOnline : R.color.colorTextLight));
            } else if (mType == TYPE_USER_CHECK) {
                item_monitor_user_arrow_iv.setVisibility(View.GONE);
                item_monitor_user_position_tv.setVisibility(View.GONE);
                item_monitor_user_status_tv.setVisibility(View.GONE);
                // Only status 0 leaves the button enabled, with the review label. Status 1
                // disables it with the reviewed label, and any other value, such as 2, disables it
                // with the rejected label.
                item_monitor_user_handle_tv.setEnabled(bean.status == 0);
                if (bean.status == 0) item_monitor_user_handle_tv.setText("审核");
                else if (bean.status == 1) item_monitor_user_handle_tv.setText("已审核");
                else item_monitor_user_handle_tv.setText("已驳回");
            } else if (mType == TYPE_MONITOR || mType == TYPE_AREA_MONITOR) {
                // Both monitor modes hide the whole right block, status and handle button
                // included, and show the arrow instead.
                item_monitor_user_arrow_iv.setVisibility(View.VISIBLE);
                item_monitor_user_right_ll.setVisibility(View.GONE);
            } else if (mType >= TYPE_ALLOCATE) {
                item_monitor_user_arrow_iv.setVisibility(View.GONE);
                item_monitor_user_status_tv.setVisibility(View.INVISIBLE);
            }
        }
    }
}
