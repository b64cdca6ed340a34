/*
 * A mutable tree node for the tree view. A node holds a value, a parent link set by addChild, an
 * ordered child list, an expanded flag and a cached view holder, which AndroidTreeView reads and
 * writes. setExpanded notifies an optional arrow listener so that a row can animate its arrow. The
 * holder and listener types are raw, so the value type they receive is not checked.
 */
package com.solrelio.zong.view.treeview.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 树的一个节点：值、父节点、子节点、展开状态和显示它的 ViewHolder
 * <p>
 * Parcelling carries the value and the parent chain up to the root (so getLevel and getParent
 * still work after an Intent), but neither the children nor the view holder.
 */
public class TreeNode implements Parcelable {

    /**
     * mValue and mClickListener are final; the parcel constructor sets the listener to null
     * because listeners are not written.
     */
    private final TreeNodeValue mValue;
    private final TreeNodeClickListener mClickListener;
    private TreeNode mParent;
    private final List<TreeNode> mChildren = new ArrayList<>();
    private boolean mExpanded;
    private BaseNodeViewHolder mViewHolder;
    private ArrowAnimationListener mArrowAnimationListener;

    /**
     * @param clickListener this node's own click listener; null uses the tree's default one
     */
    public TreeNode(TreeNodeValue value, TreeNodeClickListener clickListener) {
        mValue = value;
        mClickListener = clickListener;
    }

    public static TreeNode root() {
        return new TreeNode(null, null);
    }

    public void addChild(TreeNode child) {
        // Only the parent link is set; a child is not removed from the list of a parent it had
        // before.
        child.mParent = this;
        mChildren.add(child);
    }

    public void deleteAll() {
        // Clears the list only: the removed children keep their mParent link, and AndroidTreeView
        // drops their shown views separately through its view tags.
        mChildren.clear();
    }

    public List<TreeNode> getChildren() {
        return mChildren;
    }

    /**
     * The root is level 0, its children level 1.
     */
    public int getLevel() {
        int level = 0;
        // Counts parent links up to the top, so a child of the root's child gives 2; any node
        // without a parent, root or not, is level 0.
        for (TreeNode node = mParent; node != null; node = node.mParent) {
            level++;
        }
        return level;
    }

    public TreeNode getParent() {
        return mParent;
    }

    public TreeNodeValue getValue() {
        return mValue;
    }

    public TreeNodeClickListener getClickListener() {
        return mClickListener;
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
        // The listener is told even when the value does not change.
        if (mArrowAnimationListener != null) {
            mArrowAnimationListener.onExpandChanged(expanded);
        }
    }

    public TreeNode setViewHolder(BaseNodeViewHolder viewHolder) {
        mViewHolder = viewHolder;
        return this;
    }

    public BaseNodeViewHolder getViewHolder() {
        return mViewHolder;
    }

    public void setArrowAnimationListener(ArrowAnimationListener listener) {
        mArrowAnimationListener = listener;
    }

    protected TreeNode(Parcel in) {
        mValue = in.readParcelable(TreeNode.class.getClassLoader());
        // Reading the parent also reads that node's own parent, recursively, so the chain up to
        // the root is rebuilt as new objects with empty child lists.
        mParent = in.readParcelable(TreeNode.class.getClassLoader());
        mClickListener = null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mValue, flags);
        dest.writeParcelable(mParent, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TreeNode> CREATOR = new Creator<TreeNode>() {
        @Override
        public TreeNode createFromParcel(Parcel in) {
            return new TreeNode(in);
        }

        @Override
        public TreeNode[] newArray(int size) {
            return new TreeNode[size];
        }
    };

    /**
     * Builds the row view of a node; the tree view adds the children below it.
     */
    public static abstract class BaseNodeViewHolder<E> {
        protected Context context;

        public BaseNodeViewHolder(Context context) {
            this.context = context;
        }

        /**
         * Called each time the node's row is built, including again after its parent collapses and
         * expands.
         */
        public abstract View createNodeView(TreeNode node, E value);
    }

    public interface TreeNodeClickListener<T> {
        void onClick(TreeNode node, T value);
    }

    public interface ArrowAnimationListener {
        void onExpandChanged(boolean expanded);
    }
}
