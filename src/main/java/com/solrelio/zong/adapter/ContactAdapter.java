/*
 * Shows a contact list of GroupBean rows in three layouts, chosen by the IsUser field: 1 gives a
 * user row, 0 a group row, and any other value an add row. getItemType maps each row to one of the
 * three view-type fields, and onCreateHolder compares against the same fields to inflate the
 * matching layout and holder. Each holder reads its row again from the shared mList by position
 * when it is bound.
 */
package com.solrelio.zong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qiao.util.TextUtil;
import com.solrelio.zong.R;
import com.solrelio.zong.global.App;
import com.solrelio.zong.model.soap.GroupBean;

import java.util.List;

public class ContactAdapter extends BaseRecyclerAdapter<GroupBean> {

    /**
     * getItemType and onCreateHolder compare against these same three fields, so a row's type and
     * the holder built for it stay matched.
     */
    public static int VIEW_TYPE_USER = 10;
    public static int VIEW_TYPE_GROUP = 11;
    public static int VIEW_TYPE_ADD = 12;

    public ContactAdapter(Context context, List<GroupBean> list) {
        super(context, list);
    }

    @Override
    protected int getItemType(int position) {
        GroupBean model = mList.get(position);
        // Example: IsUser 1 gives 10 (user row), 0 gives 11 (group row), and 2 or -1 falls through
        // to 12 (add row).
        return model.IsUser == 1 ? VIEW_TYPE_USER : (model.IsUser == 0 ? VIEW_TYPE_GROUP : VIEW_TYPE_ADD);
    }

    @Override
    protected BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // Any type other than user or group gets the add holder, which mirrors the fallback in
        // getItemType; layouts are inflated without a parent.
        return viewType == VIEW_TYPE_USER ? new ContactHolder(View.inflate(mContext, R.layout.item_contact, null)) : (
                viewType == VIEW_TYPE_GROUP ? new ContactGroupHolder(View.inflate(mContext, R.layout.item_contact_group, null)) : new ContactAddHolder(View.inflate(mContext, R.layout.item_contact_add, null))
        );
    }

    /**
     * The add row's look comes entirely from its layout, because binding sets nothing.
     */
    private class ContactAddHolder extends BaseViewHolder {

        ContactAddHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBindViewHolder(int position) {
        }
    }

    private class ContactGroupHolder extends BaseViewHolder {

        private ImageView item_contact_group_avatar_iv;
        private TextView item_contact_group_text_tv;

        ContactGroupHolder(View itemView) {
            super(itemView);
            item_contact_group_avatar_iv = itemView.findViewById(R.id.item_contact_group_avatar_iv);
            item_contact_group_text_tv = itemView.findViewById(R.id.item_contact_group_text_tv);
        }

        @Override
        public void onBindViewHolder(int position) {
            GroupBean bean = mList.get(position);
            item_contact_group_text_tv.setText(bean.Name);
            // Every group row gets the same fixed icon, whatever the bean holds.
            item_contact_group_avatar_iv.setImageResource(R.drawable.ico_option_menu_store1);
        }
    }

    private class ContactHolder extends BaseViewHolder {

        private ImageView item_contact_avatar_iv;
        private TextView item_contact_text_1_tv;
        private TextView item_contact_text_2_tv;

        ContactHolder(View itemView) {
            super(itemView);
            item_contact_avatar_iv = itemView.findViewById(R.id.item_contact_avatar_iv);
            item_contact_text_1_tv = itemView.findViewById(R.id.item_contact_text_1_tv);
            item_contact_text_2_tv = itemView.findViewById(R.id.item_contact_text_2_tv);
        }

        @Override
        public void onBindViewHolder(int position) {
            GroupBean bean = mList.get(position);
            // A number of 0 shows only the ID; otherwise the text is "number#ID", so number 3 and
            // ID 42 show "3#42".
            if (bean.number == 0) item_contact_text_1_tv.setText(String.format("%s", bean.ID));
            else item_contact_text_1_tv.setText(String.format("%s#%s", bean.number, bean.ID));
            item_contact_text_2_tv.setText(bean.Name);
            // Visibility is set both ways on every bind, so a holder bound again for another row
            // does not keep an earlier GONE; an empty name collapses the row to one text line.
            item_contact_text_2_tv.setVisibility(TextUtil.isEmpty(bean.Name) ? View.GONE : View.VISIBLE);

            // The logged-in user's own row is checked first and gets def2 whatever isOnline says;
            // other rows get def1 when online and def0 when offline.
            item_contact_avatar_iv.setImageResource(App.getUserModel().UserID == bean.ID ? R.drawable.ico_user_icon_def2 : (bean.isOnline ? R.drawable.ico_user_icon_def1 : R.drawable.ico_user_icon_def0));
        }
    }
}
