/*
 * Binds a mixed list in which each element is either a group (NextConnectBean.ItemsBean) or a
 * person (NextConnectBean.ExtraBean), and picks a row type per position from the element's runtime
 * class. Group rows show a name and a member count, and a tap opens NextConnectActivity with that
 * group. Person rows show an avatar, name, department, job and online state. An avatar tap goes to
 * the supplied listener, and a row tap on an online person posts a dial request on the RxBus.
 * Every element that is not an ItemsBean is bound as a person, so it must be an ExtraBean or the
 * cast fails.
 */
package com.solrelio.zong.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qiao.util.FrescoUtil;
import com.qiao.util.ResUtil;
import com.qiao.util.ToastUtil;
import com.solrelio.zong.R;
import com.solrelio.zong.activity.NextConnectActivity;
import com.solrelio.zong.event.DialEvent;
import com.solrelio.zong.event.RxBus;
import com.solrelio.zong.listener.OnAvatarClickListener;
import com.solrelio.zong.model.http.NextConnectBean;
import com.solrelio.zong.model.socket.UserModel;

import java.util.List;

public class NextConnectAdapter extends BaseRecyclerAdapter {

    /**
     * Used to inflate group rows and to start NextConnectActivity when a group is tapped.
     */
    private Activity mActivity;

    /**
     * Row type codes: getItemType returns PCHILD for a group row and CHILD for a person row, and
     * onCreateHolder maps each code back to its layout.
     */
    protected static final int VIEW_TYPE_PCHILD = 0x1003;
    protected static final int VIEW_TYPE_CHILD = 0x1004;

    /**
     * Avatar edge in pixels, read once from the x128 dimension and used as both width and height
     * for each avatar load.
     */
    private final int mAvatarSize = (int) ResUtil.getDimen (R.dimen.x128);
    private final OnAvatarClickListener mAvatarClickListener;


    public NextConnectAdapter(Activity context, List list, OnAvatarClickListener avatarClickListener) {
        super (context, list);
        mActivity = context;
        mAvatarClickListener = avatarClickListener;
    }

    @Override
    protected int getItemType(int position) {
        // Example: a list of [ItemsBean, ExtraBean, ExtraBean] gives PCHILD, CHILD, CHILD, and an
        // element of any other class also falls to CHILD.
        if (mList.get (position) instanceof NextConnectBean.ItemsBean) {
            return VIEW_TYPE_PCHILD;
        }
        return VIEW_TYPE_CHILD;
    }

    @Override
    protected BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_PCHILD) {
            return new NextConnectAdapter.ConnectParentHolder (View.inflate (mActivity, R.layout.item_connect_p_child, null));
        }

        // Any type other than PCHILD gets a person row, which matches the default in getItemType.
        return new NextConnectAdapter.ConnectChildHolder (View.inflate (mContext, R.layout.item_monitor_user, null));
    }

    class ConnectParentHolder extends BaseViewHolder {
        private TextView item_connect_parent_tv;
        private TextView item_connect_parent_personnum;
        private RelativeLayout p_child_rl;

        public ConnectParentHolder(View itemView) {
            super (itemView);

            item_connect_parent_tv = (TextView) itemView.findViewById (R.id.item_connect_parent_tv);
            item_connect_parent_personnum = (TextView) itemView.findViewById (R.id.item_connect_parent_personnum);
            p_child_rl = (RelativeLayout) itemView.findViewById (R.id.p_child_rl);
        }

        @Override
        public void onBindViewHolder(int position) {
            NextConnectBean.ItemsBean bean = (NextConnectBean.ItemsBean) mList.get (position);
            // A getNum() of 12 shows as (共12人), meaning "12 people in total".
            item_connect_parent_personnum.setText ("(共" + bean.getNum () + "人)");
            item_connect_parent_tv.setText (bean.getName ());
            // The listener is set again on every bind, so a recycled row opens the group it now
            // shows.
            p_child_rl.setOnClickListener (new View.OnClickListener () {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent (mActivity, NextConnectActivity.class);
                    // The group bean is passed as an extra under the key INTENT_BEAN, and the
                    // screen that opens must read it with the same key.
                    intent.putExtra ("INTENT_BEAN", bean);
                    mActivity.startActivity (intent);
                }
            });
        }
    }

    class ConnectChildHolder extends BaseViewHolder {

        private RelativeLayout item_monitor_user_rl;
        private SimpleDraweeView item_monitor_user_avatar_sdv;
        private TextView item_monitor_user_name_tv;
        private TextView item_monitor_user_company_tv;
        private TextView item_monitor_user_position_tv;
        private View item_monitor_user_right_ll;
        private TextView item_monitor_user_status_tv;
        private TextView item_monitor_user_handle_tv;
        private View item_monitor_user_arrow_iv;

        public ConnectChildHolder(View itemView) {
            super (itemView);

            item_monitor_user_rl = itemView.findViewById (R.id.item_monitor_user_rl);
            item_monitor_user_right_ll = itemView.findViewById (R.id.item_monitor_user_right_ll);
            item_monitor_user_arrow_iv = itemView.findViewById (R.id.item_monitor_user_arrow_iv);//gone
            item_monitor_user_avatar_sdv = itemView.findViewById (R.id.item_monitor_user_avatar_sdv);
            item_monitor_user_name_tv = itemView.findViewById (R.id.item_monitor_user_name_tv);
            item_monitor_user_company_tv = itemView.findViewById (R.id.item_monitor_user_company_tv);
            item_monitor_user_position_tv = itemView.findViewById (R.id.item_monitor_user_position_tv);
            item_monitor_user_status_tv = itemView.findViewById (R.id.item_monitor_user_status_tv);
            item_monitor_user_handle_tv = itemView.findViewById (R.id.item_monitor_user_handle_tv);// gone
        }

        @Override
        public void onBindViewHolder(int position) {

            NextConnectBean.ExtraBean bean = (NextConnectBean.ExtraBean) mList.get (position);
            FrescoUtil.display (item_monitor_user_avatar_sdv, bean.getAvatarUrl (), mAvatarSize, mAvatarSize);
            item_monitor_user_avatar_sdv.setOnClickListener (v -> mAvatarClickListener.onAvatarClick (bean.getId ()));

            item_monitor_user_name_tv.setText (bean.getName ());
            item_monitor_user_company_tv.setText (bean.getDept ());
            item_monitor_user_position_tv.setText (bean.getJob ());
            // Handle label and arrow are hidden on every bind, so this adapter can use the
            // monitor-user layout without them.
            item_monitor_user_handle_tv.setVisibility (View.GONE);
            item_monitor_user_arrow_iv.setVisibility (View.GONE);

            // A UserID of 0 means offline and shows 离线 in the light text color. Any other value
            // shows 在线 (online) in the online color.
            item_monitor_user_status_tv.setText (bean.getUserID () != 0 ? "在线" : "离线");
            item_monitor_user_status_tv.setTextColor (ResUtil.getColor (bean.getUserID () != 0 ? R.color.colorOnline : R.color.colorTextLight));

            item_monitor_user_rl.setOnClickListener (v -> {
                // An offline person can't be dialed, so the tap only shows the toast 被叫用户已离线 ("the
                // called user is offline").
                if (bean.getUserID () == 0) {
                    ToastUtil.showToast ("被叫用户已离线");
                    return;
                }

                // Copies the bean's account, user id and user name into a socket-side user, then
                // posts it as a TO_USER DialEvent on the default RxBus for a subscriber to act on.
                UserModel user = new UserModel ();
                user.Account = bean.getAccount ();
                user.UserID = bean.getUserID ();
                user.Name = bean.getUserName ();

                RxBus.getDefault ().post (new DialEvent (user, DialEvent.TO_USER));
            });

        }
    }

    /**
     * Empties mList and asks for a full redraw, so no row remains.
     */
    public void clear() {
        mList.clear ();
        notifyDataSetChanged ();
    }

    public NextCallItemClickListener getCallItemClickListener() {
        return callItemClickListener;
    }

    private NextCallItemClickListener callItemClickListener;

    public interface NextCallItemClickListener {
        void call(NextConnectBean.ExtraBean data);
    }
}
