/*
 * Builds and maintains a nested view hierarchy for a TreeNode tree. getView creates the root
 * container, and createNodeView makes each shown node a vertical wrapper tagged with the node,
 * holding the holder's row view and a child container registered in mChildContainers. expandNode
 * and collapseNode set the node's flag and then rebuild or clear that container. Tapping a row
 * calls the click listener and then toggles the node. Setters only affect views built after they
 * are called.
 */
package com.solrelio.zong.view.treeview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.solrelio.zong.view.treeview.model.TreeNode;

import java.util.HashMap;
import java.util.Map;

/**
 * 可展开的树：每个展开节点的子节点视图放在该节点下方的容器里
 */
public class AndroidTreeView {

    private final Context mContext;
    private final TreeNode mRoot;
    private boolean mUseDefaultAnimation;
    private boolean mUse2dScroll;
    private int mContainerStyle;
    private boolean mApplyStyleForRoot;
    private boolean mUseAutoToggle = true;
    private TreeNode.TreeNodeClickListener mNodeClickListener;
    private Class<? extends TreeNode.BaseNodeViewHolder> mDefaultViewHolderClass;
    private LinearLayout mRootContainer;
    /**
     * The container holding each shown node's children views; entries go when the views go.
     */
    private final Map<TreeNode, ViewGroup> mChildContainers = new HashMap<>();

    public AndroidTreeView(Context context, TreeNode root) {
        mContext = context;
        mRoot = root;
    }

    public void setDefaultAnimation(boolean defaultAnimation) {
        mUseDefaultAnimation = defaultAnimation;
    }

    public void setUse2dScroll(boolean use2dScroll) {
        mUse2dScroll = use2dScroll;
    }

    /**
     * @param applyForRoot whether the root's container gets the style too
     */
    public void setDefaultContainerStyle(int style, boolean applyForRoot) {
        mContainerStyle = style;
        mApplyStyleForRoot = applyForRoot;
    }

    public void setDefaultNodeClickListener(TreeNode.TreeNodeClickListener listener) {
        mNodeClickListener = listener;
    }

    /**
     * Used for nodes without their own holder; the class needs a (Context) constructor.
     */
    public void setDefaultViewHolder(Class<? extends TreeNode.BaseNodeViewHolder> viewHolder) {
        mDefaultViewHolderClass = viewHolder;
    }

    /**
     * When on (the default), a tap on a node also expands or collapses it.
     */
    public void setUseAutoToggle(boolean useAutoToggle) {
        mUseAutoToggle = useAutoToggle;
    }

    public TreeNode getRoot() {
        return mRoot;
    }

    /**
     * Builds the scrollable view of the tree, showing the root's children if the root is expanded.
     */
    public View getView() {
        mRootContainer = newContainer(mApplyStyleForRoot);
        // The root is registered under itself, so expandNode and collapseNode find its container
        // like any other node's.
        mChildContainers.put(mRoot, mRootContainer);
        // A collapsed root gives an empty but visible container, and a later expand fills it.
        if (mRoot.isExpanded()) {
            addChildViews(mRoot);
        }
        View content = mRootContainer;
        // With 2D scrolling the container sits in a horizontal scroller inside the vertical one,
        // so wide, deeply indented rows can scroll sideways.
        if (mUse2dScroll) {
            HorizontalScrollView horizontal = new HorizontalScrollView(mContext);
            horizontal.addView(content);
            content = horizontal;
        }
        ScrollView scrollView = new ScrollView(mContext);
        scrollView.addView(content);
        return scrollView;
    }

    public void expandNode(TreeNode node) {
        node.setExpanded(true);
        // A node without a shown row has no container entry, so only its flag changes and its
        // children appear when its row is next built.
        ViewGroup container = mChildContainers.get(node);
        if (container != null) {
            addChildViews(node);
            container.setVisibility(View.VISIBLE);
            if (mUseDefaultAnimation) {
                // Fades the children in from transparent using the view animator's default
                // duration.
                container.setAlpha(0);
                container.animate().alpha(1);
            }
        }
    }

    public void collapseNode(TreeNode node) {
        node.setExpanded(false);
        ViewGroup container = mChildContainers.get(node);
        if (container != null) {
            removeChildViews(container);
            // The root's container stays visible when emptied; other containers are hidden so a
            // collapsed node takes no space below its row.
            if (node != mRoot) {
                container.setVisibility(View.GONE);
            }
        }
    }

    private void toggleNode(TreeNode node) {
        if (node.isExpanded()) {
            collapseNode(node);
        } else {
            expandNode(node);
        }
    }

    // Rebuilds the children's views from the node's current children.
    private void addChildViews(TreeNode node) {
        ViewGroup container = mChildContainers.get(node);
        // Clearing first makes a repeated expand rebuild the rows instead of appending duplicates,
        // and picks up children added or deleted since the last build.
        removeChildViews(container);
        for (TreeNode child : node.getChildren()) {
            container.addView(createNodeView(child));
        }
    }

    // The node's children may already be deleted, so the shown nodes are found through the views.
    private void removeChildViews(ViewGroup container) {
        for (int i = 0; i < container.getChildCount(); i++) {
            // Each row wrapper is tagged with its node, so removing by tag drops the map entry of
            // every shown descendant, depth first, before the views go.
            ViewGroup childContainer = mChildContainers.remove(container.getChildAt(i).getTag());
            if (childContainer != null) {
                removeChildViews(childContainer);
            }
        }
        container.removeAllViews();
    }

    @SuppressWarnings("unchecked")
    private View createNodeView(TreeNode node) {
        // The holder is cached on the node and reused by later rebuilds; with neither a node
        // holder nor a default class, the lookup ends in the RuntimeException below.
        TreeNode.BaseNodeViewHolder holder = node.getViewHolder();
        if (holder == null) {
            try {
                holder = mDefaultViewHolderClass.getConstructor(Context.class).newInstance(mContext);
            } catch (Exception e) {
                throw new RuntimeException("Could not instantiate " + mDefaultViewHolderClass, e);
            }
            node.setViewHolder(holder);
        }
        LinearLayout wrapper = new LinearLayout(mContext);
        wrapper.setOrientation(LinearLayout.VERTICAL);
        wrapper.setTag(node);
        View nodeView = holder.createNodeView(node, node.getValue());
        nodeView.setOnClickListener(v -> {
            // The node's own listener takes priority, and the tree's default is used only when the
            // node has none.
            TreeNode.TreeNodeClickListener listener = node.getClickListener() != null
                    ? node.getClickListener() : mNodeClickListener;
            if (listener != null) {
                listener.onClick(node, node.getValue());
            }
            // Toggling after the listener means the listener still sees the expanded state from
            // before the tap.
            if (mUseAutoToggle) {
                toggleNode(node);
            }
        });
        wrapper.addView(nodeView);
        // Child containers always take the default style when one is set; only the root's depends
        // on applyForRoot.
        LinearLayout childContainer = newContainer(true);
        mChildContainers.put(node, childContainer);
        wrapper.addView(childContainer);
        // An expanded node builds its children recursively right away, so a whole expanded subtree
        // is shown in one pass.
        if (node.isExpanded()) {
            addChildViews(node);
        } else {
            childContainer.setVisibility(View.GONE);
        }
        return wrapper;
    }

    private LinearLayout newContainer(boolean styled) {
        // The four-argument LinearLayout constructor applies the style as defStyleRes, and a style
        // of 0 means none.
        LinearLayout container = styled && mContainerStyle != 0
                ? new LinearLayout(mContext, null, 0, mContainerStyle) : new LinearLayout(mContext);
        container.setOrientation(LinearLayout.VERTICAL);
        return container;
    }
}
