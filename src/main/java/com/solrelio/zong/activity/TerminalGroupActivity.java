/*
 * Browses regions as an expandable tree and opens the terminal list for a chosen region. The tree
 * starts from an empty root. getNodeData fetches the child regions of a region id, appends them
 * under mCurrentNode, and then expands that node. Each child's holder callback makes its node the
 * current one and then either collapses it or refetches its children. The tree's default click
 * listener, onNodeClick, instead fetches that region's devices and passes them to
 * TerminalListActivity.
 */
package com.solrelio.zong.activity;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.qiao.util.ToastUtil;
import com.solrelio.zong.R;
import com.solrelio.zong.model.http.TerminalBean;
import com.solrelio.zong.model.http.TerminalGroupBean;
import com.solrelio.zong.net.http.HttpRequest;
import com.solrelio.zong.net.http.ResponseSubscriber;
import com.solrelio.zong.treenode.TreeNodeHolder;
import com.solrelio.zong.util.IntentUtil;
import com.solrelio.zong.view.treeview.model.TreeNode;
import com.solrelio.zong.view.treeview.view.AndroidTreeView;

import io.reactivex.annotations.NonNull;

/**
 * 终端通讯录：分组
 */
public class TerminalGroupActivity extends BaseActivity {

    private RelativeLayout terminal_group_container;

    /**
     * Node that the next getNodeData response is attached to. It starts as the root and is
     * replaced whenever a holder callback fires, so a response lands under whichever node is
     * current when it arrives.
     */
    private TreeNode mCurrentNode;
    private AndroidTreeView mAndroidTree;


    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_terminal_group);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("终端通讯录");
        terminal_group_container = (RelativeLayout) findViewById(R.id.terminal_group_container);

        mCurrentNode = TreeNode.root();
        mAndroidTree = new AndroidTreeView(getApplicationContext(), mCurrentNode);
        mAndroidTree.setDefaultAnimation(false);
        mAndroidTree.setUse2dScroll(true);
        mAndroidTree.setDefaultContainerStyle(R.style.TreeNodeStyle1, true);
        mAndroidTree.setDefaultNodeClickListener((TreeNode.TreeNodeClickListener<TerminalGroupBean.ItemsBean>) this::onNodeClick);
        mAndroidTree.setDefaultViewHolder(TreeNodeHolder.class);
        terminal_group_container.addView(mAndroidTree.getView());
        // Automatic toggling is switched off, so expansion is driven by the expandNode and
        // collapseNode calls in this class.
        mAndroidTree.setUseAutoToggle(false);
    }

    @Override
    protected void loadData(boolean showLoading) {
        super.loadData(showLoading);
        // The first load passes a null region id and, since mCurrentNode is still the root,
        // attaches the result at the top level.
        getNodeData(null);
    }

    private void getNodeData(String regionId) {
        showLoadingDialog("请稍后...");
        HttpRequest.getRegions(this, regionId, new ResponseSubscriber<TerminalGroupBean>() {
            @Override
            public void onSuccess(@NonNull TerminalGroupBean terminalGroups) {
                dismissLoadingDialog();
                // An empty or missing list shows a toast and leaves the node unexpanded; since the
                // callback has already cleared its children, nothing is shown beneath it.
                if (terminalGroups == null || terminalGroups.items == null || terminalGroups.items.size() == 0) {
                    ToastUtil.showToast("没有子地区");
                    return;
                }
                for (TerminalGroupBean.ItemsBean terminalGroup : terminalGroups.items) {
                    mCurrentNode.addChild(new TreeNode(terminalGroup, null)
                            .setViewHolder(new TreeNodeHolder<TerminalGroupBean.ItemsBean>(getApplicationContext(), (node, model) -> {
                                mCurrentNode = node;
                                // Children are cleared on every callback, so opening a node again
                                // refetches them instead of appending duplicates.
                                node.deleteAll();
                                if (node.isExpanded()) {
                                    mAndroidTree.collapseNode(node);
                                } else {
                                    getNodeData(model.regionid);
                                }
                            })));
                }
                mAndroidTree.expandNode(mCurrentNode);
            }

            @Override
            public void onFailure(String msg) {
                dismissLoadingDialog();
                ToastUtil.showToast(msg);
            }
        });
    }

    /**
     * Uses the region of the clicked node's model. An empty device list shows 无终端信息 and opens
     * nothing; otherwise the region and its devices are handed to the list screen.
     */
    private void onNodeClick(TreeNode treeNode, TerminalGroupBean.ItemsBean bean) {
        showLoadingDialog("请稍后...");
        HttpRequest.getDevicesCustomer(this, bean.regionid, new ResponseSubscriber<TerminalBean>() {
            @Override
            public void onSuccess(@NonNull TerminalBean terminalBean) {
                dismissLoadingDialog();
                if (terminalBean == null || terminalBean.items == null || terminalBean.items.size() == 0) {
                    ToastUtil.showToast("无终端信息");
                    return;
                }
                IntentUtil.toTerminalListActivity(getActivity(), bean, terminalBean.items);
            }

            @Override
            public void onFailure(String msg) {
                dismissLoadingDialog();
                ToastUtil.showToast(msg);
            }
        });
    }
}
