/*
 * Builds the row view for one tree node: it indents the row by depth, sets a label from the node's
 * value and wires up an arrow icon. The label format depends on the value's type and, for
 * MonitorLevelBean values, on the mode chosen at construction. The arrow rotates when the node
 * reports an expansion change. Taps on the arrow go to the supplied listener along with the node
 * and its value.
 */
package com.solrelio.zong.treenode;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qiao.util.ResUtil;
import com.solrelio.zong.R;
import com.solrelio.zong.model.http.MonitorLevelBean;
import com.solrelio.zong.model.http.TerminalGroupBean;
import com.solrelio.zong.view.treeview.model.TreeNode;
import com.solrelio.zong.view.treeview.model.TreeNodeValue;

public class TreeNodeHolder<T extends TreeNodeValue> extends TreeNode.BaseNodeViewHolder<T> {

    public static final byte FROM_USER = 0;
    public static final byte FROM_TANG = 1;
    public static final byte FROM_USER_TANG = 2;
    public static final byte FROM_AREA = 3;
    private final OnArrowClickListener mArrowClickListener;
    /**
     * Fixed at construction. Any value other than FROM_TANG, FROM_USER_TANG or FROM_AREA gets the
     * default "level name (count)" label, as FROM_USER does.
     */
    private final byte mFrom;

    /**
     * @param from selects how the node label is formatted (one of the FROM_* constants)
     */
    public TreeNodeHolder(Context context, byte from, OnArrowClickListener<T> arrowClickListener) {
        super(context);
        mFrom = from;
        mArrowClickListener = arrowClickListener;
    }

    public TreeNodeHolder(Context context, OnArrowClickListener<T> arrowClickListener) {
        this(context, FROM_USER, arrowClickListener);
    }

    private ImageView tree_node_expand_iv;
    private TextView tree_node_text_tv;

    @Override
    public View createNodeView(final TreeNode node, final T nodeValue) {
        RelativeLayout view = (RelativeLayout) View.inflate(context, R.layout.item_tree_node, null);
        // The indent is (level − 1) steps of the x60 dimension, so a level-1 node has no padding
        // and a level-3 node gets two steps.
        view.setPadding((int) ((node.getLevel() - 1) * ResUtil.getDimen(R.dimen.x60)), 0, 0, 0);

        tree_node_expand_iv = (ImageView) view.findViewById(R.id.tree_node_expand_iv);
        tree_node_text_tv = (TextView) view.findViewById(R.id.tree_node_text_tv);

        if (nodeValue instanceof MonitorLevelBean) {
            MonitorLevelBean value = (MonitorLevelBean) nodeValue;
            if (mFrom == FROM_TANG) {
                // For example, name "A", Online_Count 3, Area_Count 10 and provSelectCount 2 give
                // "A(3/10)(2)".
                tree_node_text_tv.setText(String.format("%s(%s/%s)(%s)", value.name, value.Online_Count, value.Area_Count, value.provSelectCount));
            } else if (mFrom == FROM_USER_TANG) {
                tree_node_text_tv.setText(String.format("%s(%s/%s)", value.name, value.Online_Count, value.Area_Count));
            } else if (mFrom == FROM_AREA) {
                tree_node_text_tv.setText(value.getLevelName());
            } else {
                tree_node_text_tv.setText(String.format("%s (%s)", value.getLevelName(), value.getLevelCount()));
            }
        } else if (nodeValue instanceof TerminalGroupBean.ItemsBean) {
            TerminalGroupBean.ItemsBean value = (TerminalGroupBean.ItemsBean) nodeValue;
            tree_node_text_tv.setText(String.format("%s (%s)", value.name, value.count));
        }

        // An expanded node shows the arrow at 0 degrees and a collapsed one at −90, animated from
        // the current angle.
        node.setArrowAnimationListener(expanded -> tree_node_expand_iv.animate().rotation(expanded ? 0 : -90));
        // The tap only calls the listener; this view does not expand or collapse the node itself.
        tree_node_expand_iv.setOnClickListener(v -> mArrowClickListener.onArrowClick(node, nodeValue));

        return view;
    }

    public interface OnArrowClickListener<T> {
        void onArrowClick(TreeNode node, T nodeValue);
    }
}
