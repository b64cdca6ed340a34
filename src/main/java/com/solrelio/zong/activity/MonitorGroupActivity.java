/*
 * Lists all monitor groups in a pull-to-refresh RecyclerView and opens a group's device list on
 * tap. initData creates mList and the adapter, and initViews binds the views and attaches that
 * adapter. loadData fetches every group over SOAP and refills mList in place. A tap reads the bean
 * at the tapped position and hands its ID and Name to IntentUtil.toMonitorActivity.
 */
package com.solrelio.zong.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.qiao.util.ToastUtil;
import com.solrelio.zong.R;
import com.solrelio.zong.adapter.MonitorGroupAdapter;
import com.solrelio.zong.model.soap.MonitorGroupBean;
import com.solrelio.zong.net.soap.SoapRequest;
import com.solrelio.zong.net.soap.SoapSubscriber;
import com.solrelio.zong.util.IntentUtil;
import com.solrelio.zong.view.PtrRefreshLayout;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 监控组列表
 */
public class MonitorGroupActivity extends BaseActivity {

    private ImageView monitor_group_back_iv;
    private PtrRefreshLayout common_content_view;
    private RecyclerView monitor_group_recycler;

    /**
     * Shared by the adapter and the SOAP callbacks. It is never reassigned after initData, so the
     * adapter always renders this exact list.
     */
    private ArrayList<MonitorGroupBean> mList;
    private MonitorGroupAdapter mAdapter;

    @Override
    protected void setContentView() {
        setStatusBarColor(R.color.colorTheme, false);
        setContentView(R.layout.activity_monitor_group);
    }

    @Override
    protected void initData() {
        mList = new ArrayList<MonitorGroupBean>();
        mAdapter = new MonitorGroupAdapter(getApplicationContext(), mList);
        // The position is valid against mList because the adapter was built over this same list
        // instance.
        mAdapter.setOnItemClickListener(position -> {
            MonitorGroupBean bean = mList.get(position);
            IntentUtil.toMonitorActivity(MonitorGroupActivity.this, bean.ID, bean.Name);
        });
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        monitor_group_back_iv = (ImageView) findViewById(R.id.monitor_group_back_iv);
        common_content_view = (PtrRefreshLayout) findViewById(R.id.common_content_view);
        monitor_group_recycler = (RecyclerView) findViewById(R.id.monitor_group_recycler);

        monitor_group_back_iv.setOnClickListener(v -> onBackPressed());
        common_content_view.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
               // Reloads without the loading display; the pull header is the only progress
               // indicator.
               loadData(false);
            }
        });
        monitor_group_recycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        monitor_group_recycler.setAdapter(mAdapter);
    }

    @Override
    protected void loadData(boolean showLoading) {
        super.loadData(showLoading);
        SoapRequest.AllMonitorGroupList(this, new SoapSubscriber<List<MonitorGroupBean>>() {
            @Override
            public void onSuccess(List<MonitorGroupBean> groups) {
                // Clearing before adding keeps repeated refreshes from duplicating groups. A null
                // result counts as empty and shows the empty view.
                mList.clear();
                if (groups != null) mList.addAll(groups);
                mAdapter.notifyDataSetChanged();
                // The pull header is collapsed in both callbacks, so a failed request cannot leave
                // it spinning.
                common_content_view.refreshComplete();
                if (mList.size() == 0)
                    showEmptyView();
                else
                    showContentView();
            }

            @Override
            public void onFailure(String error) {
                ToastUtil.showToast(error);
                // Existing groups survive a failed refresh. The failed view appears only when the
                // list is still empty, otherwise the old rows remain on screen.
                common_content_view.refreshComplete();
                if (mList.size() == 0)
                    showFailedView();
                else
                    showContentView();
            }
        });
    }

}
