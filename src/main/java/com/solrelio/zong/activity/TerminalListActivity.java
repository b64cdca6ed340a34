/*
 * Shows the terminals of one region and refreshes them by pull-down. The list that
 * TerminalGroupActivity already fetched arrives in the intent together with the region, so the
 * initial loadData(true) only shows the content. A pull-down calls loadData(false), which requests
 * the region's devices again and refills mList. Tapping a row opens TerminalDetailActivity for the
 * record at that position.
 */
package com.solrelio.zong.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.qiao.util.ToastUtil;
import com.solrelio.zong.R;
import com.solrelio.zong.adapter.TerminalListAdapter;
import com.solrelio.zong.model.http.TerminalBean;
import com.solrelio.zong.model.http.TerminalGroupBean;
import com.solrelio.zong.net.http.HttpRequest;
import com.solrelio.zong.net.http.ResponseSubscriber;
import com.solrelio.zong.util.IntentUtil;
import com.solrelio.zong.view.PtrRefreshLayout;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;

/**
 * 终端列表
 */
public class TerminalListActivity extends BaseActivity {

    public static final String INTENT_TERMINAL_GROUP = "INTENT_TERMINAL_GROUP";
    public static final String INTENT_TERMINAL_LIST = "INTENT_TERMINAL_LIST";

    private PtrRefreshLayout terminal_list_ptr;
    private RecyclerView terminal_list_recycler;

    private TerminalGroupBean.ItemsBean mTerminalGroup;
    /**
     * Copied from the intent extra in initData; a missing extra leaves it empty. The adapter is
     * built with this list, and the refresh clears and refills this same instance before
     * notifyDataSetChanged rather than assigning a new list.
     */
    private ArrayList<TerminalBean.ItemsBean> mList;
    private TerminalListAdapter mAdapter;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_terminal_list);
    }

    @Override
    protected void initData() {
        mTerminalGroup = getIntent().getParcelableExtra(INTENT_TERMINAL_GROUP);
        ArrayList<TerminalBean.ItemsBean> listExtra = getIntent().getParcelableArrayListExtra(INTENT_TERMINAL_LIST);
        mList = new ArrayList<>();
        if (listExtra != null) {
            mList.addAll(listExtra);
        }
        mAdapter = new TerminalListAdapter(getApplicationContext(), mList, position -> {
            // 跳转到终端详情
            IntentUtil.toTerminalDetailActivity(this, mList.get(position));
        });
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // For a region named A区 with count 5, the title reads A区终端列表(5); count is the value
        // carried in the group bean, not the size of mList.
        setTitle(String.format("%s终端列表(%s)", mTerminalGroup.name, mTerminalGroup.count));
        terminal_list_ptr = (PtrRefreshLayout) findViewById(R.id.common_content_view);
        terminal_list_recycler = (RecyclerView) findViewById(R.id.terminal_list_recycler);
        terminal_list_ptr.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadData(false);
            }
        });
        terminal_list_recycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        terminal_list_recycler.setAdapter(mAdapter);
    }

    @Override
    protected void loadData(boolean showLoading) {
        super.loadData(showLoading);
        // The pull-down handler passes false, so false means a network refresh, while the initial
        // call shows the intent data as is.
        if (showLoading) {
            // 初始化进来的
            showContentView();
        } else {
            // 下拉刷新
            HttpRequest.getDevicesCustomer(this, mTerminalGroup.regionid, new ResponseSubscriber<TerminalBean>() {
                @Override
                public void onSuccess(@NonNull TerminalBean terminalBean) {
                    // refreshComplete is called on both the success and failure paths, so the
                    // pull-down indicator stops either way.
                    terminal_list_ptr.refreshComplete();
                    // A successful response replaces the whole list; a null body or item list
                    // leaves it empty and shows the empty view.
                    mList.clear();
                    if (terminalBean != null && terminalBean.items != null) {
                        mList.addAll(terminalBean.items);
                    }
                    mAdapter.notifyDataSetChanged();
                    if (mList.size() == 0) {
                        showEmptyView();
                    } else {
                        showContentView();
                    }
                }

                @Override
                public void onFailure(String msg) {
                    // On failure the old rows stay, so the failed view appears only when there was
                    // nothing to show before.
                    ToastUtil.showToast(msg);
                    terminal_list_ptr.refreshComplete();
                    mAdapter.notifyDataSetChanged();
                    if (mList.size() == 0) {
                        showFailedView();
                    } else {
                        showContentView();
                    }
                }
            });
        }
    }
}
