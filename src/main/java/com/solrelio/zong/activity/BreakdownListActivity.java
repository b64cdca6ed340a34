/*
 * Lists reported breakdowns page by page, with pull-to-refresh and load-more on scroll. Both
 * triggers set mIsRefresh and call loadData, which requests page 1 for a refresh or the next page
 * computed from the list size, then clears or appends mList, which the adapter displays. Tapping a
 * row opens BreakdownActivity in detail mode with that item.
 */
package com.solrelio.zong.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.qiao.util.ToastUtil;
import com.solrelio.zong.R;
import com.solrelio.zong.adapter.BreakdownAdapter;
import com.solrelio.zong.listener.OnRecyclerScrollListener;
import com.solrelio.zong.model.http.BreakdownBean;
import com.solrelio.zong.net.http.HttpRequest;
import com.solrelio.zong.net.http.ResponseSubscriber;
import com.solrelio.zong.util.IntentUtil;
import com.solrelio.zong.view.PtrRefreshLayout;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * 故障列表
 */
public class BreakdownListActivity extends BaseActivity {
    /**
     * Page length sent with every request; loadData also uses it to decide whether more pages can
     * exist.
     */
    public static final int PAGE_SIZE = 20;

    private PtrRefreshLayout breakdown_list_ptr;
    private RecyclerView breakdown_list_recycler;

    /**
     * Shared with the adapter, so its contents are what the list displays; each reply changes it
     * and then sets the adapter's footer state.
     */
    private ArrayList<BreakdownBean> mList;
    private BreakdownAdapter mAdapter;
    private boolean mIsRefresh;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_breakdown_list);
    }

    @Override
    protected void initData() {
        mList = new ArrayList<>();
        // The click position indexes mList directly, and false opens the record read-only rather
        // than as a report form.
        mAdapter = new BreakdownAdapter(getApplicationContext(), mList, position -> IntentUtil.toBreakdownActivity(BreakdownListActivity.this, mList.get(position), false));
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("故障列表");

        breakdown_list_ptr = (PtrRefreshLayout) findViewById(R.id.common_content_view);
        breakdown_list_recycler = (RecyclerView) findViewById(R.id.breakdown_list_recycler);

        breakdown_list_ptr.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // mIsRefresh keeps its last value. Each request reads it when sent to decide
                // whether its reply clears the list.
                mIsRefresh = true;
                loadData(false);
            }
        });

        breakdown_list_recycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        breakdown_list_recycler.setAdapter(mAdapter);
        breakdown_list_recycler.addOnScrollListener(new OnRecyclerScrollListener() {
            @Override
            public void onLoadMore() {
                mIsRefresh = false;
                loadData(false);
            }
        });
    }

    @Override
    protected void loadData(boolean isForce) {
        super.loadData(isForce);
        // A list size that is not a multiple of PAGE_SIZE means the last page came back short, so
        // load-more stops and the footer shows no more data; refreshes always go through. An empty
        // list gives 0 % 20 == 0, so the first load requests page 1.
        if (mIsRefresh || mList.size() % PAGE_SIZE == 0) {
            final boolean isRefresh = mIsRefresh;
            // The next page number is size / PAGE_SIZE + 1: with 40 items loaded, page 3 is
            // requested.
            HttpRequest.getReportedMsg(this, mIsRefresh ? 1 : (mList.size() / PAGE_SIZE) + 1, PAGE_SIZE,
                    new ResponseSubscriber<List<BreakdownBean>>() {
                        @Override
                        public void onSuccess(@NonNull List<BreakdownBean> t) {
                            if (isRefresh) {
                                mList.clear();
                            }
                            mList.addAll(t);
                            mAdapter.footerLoadCompleted();
                            breakdown_list_ptr.refreshComplete();

                            // The empty view appears only when the reply left no items at all,
                            // including a refresh that returned none.
                            if (mList.size() == 0) {
                                showEmptyView();
                            } else {
                                showContentView();
                            }
                        }

                        @Override
                        public void onFailure(String msg) {
                            ToastUtil.showToast(msg);
                            mAdapter.footerFailed();
                            breakdown_list_ptr.refreshComplete();

                            // A failure keeps already loaded items on screen and shows the failed
                            // view only when there is nothing to show.
                            if (mList.size() == 0) {
                                showFailedView();
                            } else {
                                showContentView();
                            }
                        }
                    });
        } else {
            mAdapter.footerNoMoreData();
        }
    }
}
