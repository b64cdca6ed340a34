/*
 * Drives an ExpandableListView from a list of NextConnectBean.ItemsBean, where each bean is a
 * group and its getChilds list supplies the child rows. Group rows reuse convertView through a
 * ParentHolder tag and show a name, a head count and an icon that reflects the expanded state.
 * Child rows are inflated fresh on every call, and tapping one starts NextConnectActivity with
 * that child bean as an extra. The callback listener is only stored and returned here.
 */
package com.solrelio.zong.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrelio.zong.R;
import com.solrelio.zong.activity.NextConnectActivity;
import com.solrelio.zong.model.http.NextConnectBean;

import java.util.List;

public class ConnectExpandAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<NextConnectBean.ItemsBean> parentBeans;
    /**
     * Held for callers through the getter and setter; nothing in this class invokes it.
     */
    private CallItemClickListener callItemClickListener;

    public ConnectExpandAdapter(Context context, List<NextConnectBean.ItemsBean> parentBeans) {
        this.context = context;
        this.parentBeans = parentBeans;
    }

    public CallItemClickListener getCallItemClickListener() {
        return callItemClickListener;
    }

    public void setCallItemClickListener(CallItemClickListener callItemClickListener) {
        this.callItemClickListener = callItemClickListener;
    }

    @Override
    public int getGroupCount() {
        // A null list yields zero groups, so no other group method is called for it.
        return parentBeans == null ? 0 : parentBeans.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int count = 0;
        // A null group bean or a null child list both count as zero children.
        NextConnectBean.ItemsBean parentBean = parentBeans.get(groupPosition);
        if (parentBean != null) {
            List<NextConnectBean.ItemsBean> childs = parentBean.getChilds();
            if (childs != null) count = childs.size();
        }
        return count;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ParentHolder holder;
        // Inflates and caches the three views only for a new row; a recycled row gets its holder
        // back from the tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_connect_parent, null);
            holder = new ParentHolder();

            holder.item_connect_parent_iv = (ImageView) convertView.findViewById(R.id.item_connect_parent_iv);
            holder.item_connect_parent_tv = (TextView) convertView.findViewById(R.id.item_connect_parent_tv);
            holder.item_connect_parent_personnum = (TextView) convertView.findViewById(R.id.item_connect_parent_personnum);

            convertView.setTag(holder);
        } else {
            holder = (ParentHolder) convertView.getTag();
        }
        NextConnectBean.ItemsBean parentBean = parentBeans.get(groupPosition);
        holder.item_connect_parent_tv.setText(parentBean.getName());
        // Wraps the count in a fixed label; for example a count of 5 gives "(共5人)".
        holder.item_connect_parent_personnum.setText("(共" + parentBean.getNum() + "人)");
        // The icon is set on every bind because a recycled view may carry the other state.
        if (isExpanded) {
            holder.item_connect_parent_iv.setImageResource(R.drawable.contacts_icon_group_1);
        } else {
            holder.item_connect_parent_iv.setImageResource(R.drawable.contacts_icon_group_0);
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Reads the child straight from getChilds, which relies on getChildrenCount having
        // reported it exists.
        Object child = parentBeans.get(groupPosition).getChilds().get(childPosition);
        // If the child is not an ItemsBean, convertView is returned exactly as passed in.
        if (child instanceof NextConnectBean.ItemsBean) {
            final NextConnectBean.ItemsBean bean = (NextConnectBean.ItemsBean) child;
            // Ignores convertView and inflates a new row each time, so child rows are never
            // recycled.
            convertView = View.inflate(context, R.layout.item_connect_p_child, null);

            TextView item_connect_parent_tv = (TextView) convertView.findViewById(R.id.item_connect_parent_tv);
            item_connect_parent_tv.setText(bean.getName());

            TextView item_connect_parent_personnum = (TextView) convertView.findViewById(R.id.item_connect_parent_personnum);
            item_connect_parent_personnum.setText("(共" + bean.getNum() + "人)");

            RelativeLayout p_child_rl = (RelativeLayout) convertView.findViewById(R.id.p_child_rl);
            p_child_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, NextConnectActivity.class);
                    // Passing the bean as an extra compiles only because ItemsBean is Serializable
                    // or Parcelable; the started screen reads it under the key "INTENT_BEAN".
                    intent.putExtra("INTENT_BEAN", bean);
                    context.startActivity(intent);
                }
            });

        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable through the list; taps reach the RelativeLayout's own click
        // listener instead.
        return false;
    }

    /**
     * Cached views for a group row, stored in the row's tag so findViewById runs once per inflated
     * view.
     */
    class ParentHolder {
        ImageView item_connect_parent_iv;
        TextView item_connect_parent_tv;
        TextView item_connect_parent_personnum;
    }

    public interface CallItemClickListener {
        void call(NextConnectBean.ExtraBean extraBean);
    }
}
