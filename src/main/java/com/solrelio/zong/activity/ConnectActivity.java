/*
 * Shows contacts as an expandable tree of departments that is fetched one level at a time.
 * loadData fetches the top level into mList through getData. Tapping a group that has no children
 * yet fetches that group's children and attaches them to it, and the adapter is notified after
 * each response. The search field cannot be edited and acts as a button that opens the contact
 * search, while the title button opens the dial pad tab of ContactActivity. initData must run
 * before initViews, because the list is bound to the adapter created there.
 */
package com.solrelio.zong.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qiao.util.ResUtil;
import com.qiao.util.ToastUtil;
import com.solrelio.zong.R;
import com.solrelio.zong.adapter.ConnectExpandAdapter;
import com.solrelio.zong.model.http.NextConnectBean;
import com.solrelio.zong.net.http.HttpRequest;
import com.solrelio.zong.net.http.ResponseSubscriber;
import com.solrelio.zong.util.IntentUtil;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人
 */

public class ConnectActivity extends BaseActivity {

    private RelativeLayout monitor_user_search_rl;
    private EditText monitor_user_search_et;
    private TextView monitor_user_search_tv;
    private ExpandableListView expand_listView;

    private ConnectExpandAdapter mAdapter;
    /**
     * Top-level groups, handed to the adapter in initData; each group's loaded children are stored
     * on the group itself through setChilds.
     */
    private List<NextConnectBean.ItemsBean> mList;


    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_connect);
    }


    @Override
    protected void initData() {
        super.initData();
        mList = new ArrayList<>();
        mAdapter = new ConnectExpandAdapter(this, mList);
    }


    @Override
    protected void initViews(Bundle savedInstanceState) {
        monitor_user_search_rl = (RelativeLayout) findViewById(R.id.monitor_user_search_rl);
        monitor_user_search_et = (EditText) findViewById(R.id.monitor_user_search_et);
        monitor_user_search_tv = (TextView) findViewById(R.id.monitor_user_search_tv);
        expand_listView = (ExpandableListView) findViewById(R.id.common_content_view);

        expand_listView.setAdapter(mAdapter);
        expand_listView.setGroupIndicator(null); // 设置没有 箭头
        expand_listView.setDividerHeight(0); // 设置分割线的高度为0
        expand_listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Only a group whose child count is 0 sends a request, while a group with children
                // already loaded just expands or collapses; returning false below leaves the
                // default expand and collapse to the list view.
                if (mAdapter != null && mAdapter.getChildrenCount(groupPosition) == 0) {
                    // 没有子菜单
                    showLoadingDialog("正在加载...");
                    final NextConnectBean.ItemsBean group = mList.get(groupPosition);
                    // The level is sent as a string, e.g. level 2 becomes "2", with page "0" and
                    // size "0"; groupPosition tells the response which group gets the children.
                    getData(group.getId(), "" + group.getLevel(), "0", "0", "0", "0", groupPosition, true);
                }
                return false;
            }
        });

        Drawable drawable = ResUtil.getDrawable(R.drawable.icon_search);
        int drawableSize = (int) ResUtil.getDimen(R.dimen.x36);
        drawable.setBounds(0, 0, drawableSize, drawableSize);
        monitor_user_search_et.setCompoundDrawables(drawable, null, null, null);//只放左边
        monitor_user_search_et.setCompoundDrawablePadding((int) ResUtil.getDimen(R.dimen.x20));//设置图片和text之间的padding

        setTitle("联系人", "拨号键盘");

        // TYPE_NULL together with no focus in touch mode keeps the keyboard from appearing, so a
        // tap only fires the click listener.
        monitor_user_search_et.setInputType(InputType.TYPE_NULL);
        monitor_user_search_et.setClickable(true);
        monitor_user_search_et.setFocusableInTouchMode(false);
        // The field and its container open the same search screen, so a tap on either part behaves
        // the same.
        monitor_user_search_et.setOnClickListener(v -> IntentUtil.toMonitorUserActivity(this, MonitorUserActivity.TYPE_CONTACT, true));
        monitor_user_search_rl.setOnClickListener(v -> IntentUtil.toMonitorUserActivity(this, MonitorUserActivity.TYPE_CONTACT, true));
    }


    @Override
    protected void loadData(boolean showLoading) {
        super.loadData(showLoading);
        // The first load sends an empty id, level "0", page "0" and size "20", with isChild false
        // so the response replaces mList.
        getData("", "0", "0", "20", "0", "0", 0, false);
    }


    /**
     * 获取联系人数据
     *
     * @param id             需要展开的父部门id
     * @param level          展开的父部门所在的等级
     * @param pageno         当前页
     * @param pagesize       每页数量
     * @param parentPosition 父节点位置
     * @param isChild        是否加载子节点
     */
    private void getData(String id, String level, String pageno, String pagesize, String chooseType, String isfirst, final int parentPosition, final boolean isChild) {
        HttpRequest.getlinkuser(this, id, level, pageno, pagesize, chooseType, isfirst, new ResponseSubscriber<NextConnectBean>() {
            @Override
            public void onSuccess(@NonNull NextConnectBean nextConnectBean) {
                // Dismissed on every response, although in this file the dialog is shown only
                // before child loads.
                dismissLoadingDialog();
                if (isChild) {
                    //处理子节点
                    if (nextConnectBean != null && nextConnectBean.getItems() != null) {
                        // The new items replace the children of the group at parentPosition; a
                        // null body or null items leaves the group as it was.
                        NextConnectBean.ItemsBean itemsBean = mList.get(parentPosition);
                        itemsBean.setChilds(nextConnectBean.getItems());
                    }
                } else {
                    //处理父节点
                    mList.clear();
                    if (nextConnectBean != null && nextConnectBean.getItems() != null) {
                        mList.addAll(nextConnectBean.getItems());
                    }
                }

                // The empty view depends on top-level groups only; e.g. a child load that returns
                // nothing still shows the content, because mList keeps its groups.
                if (mList.size() == 0) {
                    showEmptyView();
                } else {
                    showContentView();
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String message) {
                dismissLoadingDialog();
                ToastUtil.showToast(message);
                // On failure mList is left unchanged: with no groups yet the failed view shows,
                // and otherwise the loaded content stays on screen.
                if (mList.size() == 0) {
                    showFailedView();
                } else {
                    showContentView();
                }
            }
        });
    }


    @Override
    protected void onTitleButtonClicked(View v) {
        // Opens the contact screen on its dial pad tab.
        IntentUtil.toContactActivity(this, ContactActivity.PAGE_DIAL_PAD);
    }
}
