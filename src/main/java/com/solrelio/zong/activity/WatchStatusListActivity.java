/*
 * Shows a pull-to-refresh list of status reports fetched by HttpRequest.getWatchStatus for the
 * group and monitor ids passed in the intent. A missing extra defaults to 0. mList is shared with
 * the adapter and refilled in place after each successful load. Tapping an entry's id opens that
 * profile.
 */
package com.solrelio.zong.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.qiao.util.ToastUtil;
import com.solrelio.zong.R;
import com.solrelio.zong.adapter.WatchStatusAdapter;
import com.solrelio.zong.model.http.WatchStatusBean;
import com.solrelio.zong.net.http.HttpRequest;
import com.solrelio.zong.net.http.ResponseSubscriber;
import com.solrelio.zong.util.IntentUtil;
import com.solrelio.zong.view.PtrRefreshLayout;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;

public class WatchStatusListActivity extends BaseActivity {
    public static final String INTENT_GROUP_ID = "INTENT_GROUP_ID";
    public static final String INTENT_MONITOR_ID = "INTENT_MONITOR_ID";

    private PtrRefreshLayout watch_status_ptr;
    private RecyclerView watch_status_recycler;

    private ArrayList<WatchStatusBean.ItemsBean> mList;

    private WatchStatusAdapter mAdapter;

    private int mGroupId;
    private int mMonitorId;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_watch_status);
    }

    @Override
    protected void initData() {
        mGroupId = getIntent().getIntExtra(INTENT_GROUP_ID, 0);
        mMonitorId = getIntent().getIntExtra(INTENT_MONITOR_ID, 0);

        mList = new ArrayList<>();

        // The adapter keeps a reference to mList, so the list must be changed in place and
        // followed by a notify call.
        mAdapter = new WatchStatusAdapter(getApplicationContext(), mList, id -> IntentUtil.toProfileActivity(this, id));
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("上报历史");

        watch_status_ptr = findViewById(R.id.common_content_view);
        watch_status_recycler = findViewById(R.id.watch_status_recycler);

        watch_status_ptr.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadData(false);
            }
        });

        watch_status_recycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        watch_status_recycler.setAdapter(mAdapter);

    }

    @Override
    protected void loadData(boolean showLoading) {
        super.loadData(showLoading);
        HttpRequest.getWatchStatus(this, mGroupId, mMonitorId, new ResponseSubscriber<WatchStatusBean>() {
            @Override
            public void onSuccess(@NonNull WatchStatusBean watchStatusBean) {
                // The list is cleared before the null checks, so a response with no items leaves
                // an empty list and the empty view.
                mList.clear();
                if (watchStatusBean != null && watchStatusBean.items != null) {
                    mList.addAll(watchStatusBean.items);
                }
                mAdapter.notifyDataSetChanged();
                watch_status_ptr.refreshComplete();
                if (mList.size() == 0) {
                    showEmptyView();
                } else {
                    showContentView();
                }
            }

            @Override
            public void onFailure(String msg) {
                ToastUtil.showToast(msg);
                // On failure the earlier items stay. The failed view appears only when nothing is
                // left to show, and the pull indicator is ended either way.
                mAdapter.notifyDataSetChanged();
                watch_status_ptr.refreshComplete();
                if (mList.size() == 0) {
                    showFailedView();
                } else {
                    showContentView();
                }
            }
        });
    }
}
