/*
 * Lists a raw-typed, mixed list: GroupBean elements show as group rows, and any other element is
 * bound as a CovertBean.ItemsBean user row with avatar, name, department, job and an online
 * status. getItemType chooses the view type from each element's runtime class, onCreateHolder
 * inflates the matching layout, and each holder fetches its element from mList at bind time.
 * Avatar taps on user rows pass the item's id to the OnAvatarClickListener given to the
 * constructor.
 */
package com.solrelio.zong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qiao.util.FrescoUtil;
import com.qiao.util.ResUtil;
import com.solrelio.zong.R;
import com.solrelio.zong.listener.OnAvatarClickListener;
import com.solrelio.zong.model.http.CovertBean;
import com.solrelio.zong.model.soap.GroupBean;

import java.util.List;

/**
 * The adapter is raw-typed, so mList.get returns Object and each holder has to test or cast what
 * it reads.
 */
public class CovertUserAdapter extends BaseRecyclerAdapter {

    protected static final int VIEW_TYPE_COVERTED = 4104;
    protected static final int VIEW_TYPE_NOMAL = 4105;

    /**
     * Resolved once per adapter from the x128 dimension and passed to FrescoUtil.display as both
     * width and height, so avatars are requested square.
     */
    private final int mAvatarSize = (int) ResUtil.getDimen(R.dimen.x128);
    /**
     * Held for the adapter's life and called from the click lambda set on every user row's avatar.
     */
    private final OnAvatarClickListener mAvatarClickListener;

    public CovertUserAdapter(Context context, List list, OnAvatarClickListener avatarClickListener) {
        super(context, list);
        mAvatarClickListener = avatarClickListener;
    }

    @Override
    protected int getItemType(int position) {
        // Only GroupBean is recognized by class; every other element is routed to the user holder,
        // which casts it to CovertBean.ItemsBean.
        return (mList.get(position) instanceof GroupBean) ? VIEW_TYPE_NOMAL : VIEW_TYPE_COVERTED;
    }

    @Override
    protected BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // The user type reuses item_monitor_user, the layout MonitorUserAdapter also uses; every
        // other type gets the contact group layout that ContactAdapter uses for its group rows.
        return viewType == VIEW_TYPE_COVERTED ? new CovertUserHolder(View.inflate(mContext, R.layout.item_monitor_user, null)) : new CovertGroupHolder(View.inflate(mContext, R.layout.item_contact_group, null));
    }

    private class CovertGroupHolder extends BaseViewHolder {

        private ImageView item_contact_group_avatar_iv;
        private TextView item_contact_group_text_tv;

        CovertGroupHolder(View itemView) {
            super(itemView);
            item_contact_group_avatar_iv = itemView.findViewById(R.id.item_contact_group_avatar_iv);
            item_contact_group_text_tv = itemView.findViewById(R.id.item_contact_group_text_tv);
        }

        @Override
        public void onBindViewHolder(int position) {
            Object o = mList.get(position);
            // This test repeats the one getItemType used to pick this holder, so the cast below
            // runs only on a GroupBean.
            if (o instanceof GroupBean) {
                GroupBean bean = (GroupBean) o;
                item_contact_group_text_tv.setText(bean.Name);
                item_contact_group_avatar_iv.setImageResource(R.drawable.ico_option_menu_store1);
            }
        }
    }

    private class CovertUserHolder extends BaseViewHolder {

        private RelativeLayout item_monitor_user_rl;
        private View item_monitor_user_right_ll;
        private View item_monitor_user_arrow_iv;
        private SimpleDraweeView item_monitor_user_avatar_sdv;
        private TextView item_monitor_user_name_tv;
        private TextView item_monitor_user_company_tv;
        private TextView item_monitor_user_position_tv;
        private TextView item_monitor_user_status_tv;
        private TextView item_monitor_user_handle_tv;

        CovertUserHolder(View itemView) {
            super(itemView);
            item_monitor_user_rl = itemView.findViewById(R.id.item_monitor_user_rl);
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
            // The cast depends on getItemType having sent only non-GroupBean elements to this
            // holder.
            CovertBean.ItemsBean bean = (CovertBean.ItemsBean) mList.get(position);
            FrescoUtil.display(item_monitor_user_avatar_sdv, bean.getAvatarUrl(), mAvatarSize, mAvatarSize);
            // The lambda captures the bean bound here, so a tap reports that row's id; each bind
            // replaces the previous listener.
            item_monitor_user_avatar_sdv.setOnClickListener(v -> mAvatarClickListener.onAvatarClick(bean.getId()));
            item_monitor_user_name_tv.setText(bean.getName());
            item_monitor_user_company_tv.setText(bean.getDept());
            item_monitor_user_position_tv.setText(bean.getJob());

            // The handle button and arrow are hidden on every user row, so this list shows only
            // the status at the right.
            item_monitor_user_handle_tv.setVisibility(View.GONE);
            item_monitor_user_arrow_iv.setVisibility(View.GONE);
            // A non-zero getUserId counts as online: userId 57 gives the online label and
            // colorOnline, while 0 gives the offline label and colorTextLight.
            item_monitor_user_status_tv.setText(bean.getUserId() != 0 ? "在线" : "离线");
            item_monitor_user_status_tv.setTextColor(ResUtil.getColor(bean.getUserId() != 0 ? R.color.colorOnline : R.color.colorTextLight));
        }
    }
}
