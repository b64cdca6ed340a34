/*
 * Shows a paged list of resources with pull-to-refresh and load-more on scroll. Both triggers set
 * mIsRefresh and then call loadData. That flag decides which page is requested and whether the
 * results replace the list or are appended to it. Tapping an item opens the video player with a
 * URL built from the media host and the resource's path.
 */
package com.solrelio.zong.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qiao.util.ToastUtil;
import com.solrelio.zong.R;
import com.solrelio.zong.adapter.LiveResourceAdapter;
import com.solrelio.zong.listener.OnRecyclerScrollListener;
import com.solrelio.zong.model.soap.ResourceBean;
import com.solrelio.zong.net.NetworkConfig;
import com.solrelio.zong.net.soap.SoapRequest;
import com.solrelio.zong.net.soap.SoapSubscriber;
import com.solrelio.zong.util.IntentUtil;
import com.solrelio.zong.view.PtrRefreshLayout;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe: 资源列表Fragment
 */

public class LiveCommonFragment extends BaseFragment {

    /**
     * Used both as the request page size and as the test for more data: a list whose size is not a
     * multiple of 20 ended on a short page.
     */
    public static final int PAGE_SIZE = 20;

    private PtrRefreshLayout live_common_ptr;
    private RecyclerView live_common_rv;

    private LiveResourceAdapter mLiveResourceAdapter;
    private ArrayList<ResourceBean> mResources;

    //是否为刷新操作
    private boolean mIsRefresh = true;

    /**
     * 初始化view
     */
    @Override
    @NonNull
    protected View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_live_common, container, false);
    }

    @Override
    protected void initData() {
        // The null checks keep the list and adapter across view recreation, so the adapter bound
        // in initViews still refers to the same mResources.
        if (mResources == null) {
            mResources = new ArrayList<>();
        }
        if (mLiveResourceAdapter == null) {
            mLiveResourceAdapter = new LiveResourceAdapter(getContext(), mResources);
            mLiveResourceAdapter.setOnItemClickListener(position -> {
                ResourceBean resource = mResources.get(position);
                IntentUtil.toPlayVideoActivity(getActivity(), resource.ResourcesID, String.format("http://%s%s", NetworkConfig.getMHost(), resource.FullName));
            });
        }
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        live_common_ptr = (PtrRefreshLayout) view.findViewById(R.id.live_common_ptr);
        live_common_rv = (RecyclerView) view.findViewById(R.id.common_content_view);

        //刷新列表
        live_common_ptr.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull resets to page 0 and later replaces the list rather than appending to it.
                mIsRefresh = true;
                loadData(false);
            }
        });

        live_common_rv.setLayoutManager(new LinearLayoutManager(getContext()));
        live_common_rv.setAdapter(mLiveResourceAdapter);
        live_common_rv.addOnScrollListener(new OnRecyclerScrollListener() {
            @Override
            public void onLoadMore() {
                // Load-more requests the page after the items already held.
                mIsRefresh = false;
                loadData(false);
            }
        });
    }

    @Override
    protected void loadData(boolean showLoading) {
        super.loadData(showLoading);

        //如果不是刷新操作，并且已经没有多余的数据就不再请求数据
        if (mIsRefresh || mResources.size() % PAGE_SIZE <= 0) {
            // Page indexes start at 0, so the next page index equals the count of full pages held,
            // e.g. 40 / 20 = 2.
            SoapRequest.GetResourcesAll(this, PAGE_SIZE, mIsRefresh ? 0 : mResources.size() / PAGE_SIZE, new SoapSubscriber<List<ResourceBean>>() {
                @Override
                public void onSuccess(List<ResourceBean> resources) {
                    // The list is cleared only once the new data has arrived, so a failed refresh
                    // keeps the items already shown.
                    if (mIsRefresh) {
                        mResources.clear();
                    }

                    if (resources != null && resources.size() > 0) {
                        mResources.addAll(resources);
                    }

                    live_common_ptr.refreshComplete();

                    // An empty result after a refresh, or after a load-more on an empty list,
                    // shows the empty view.
                    if (mResources.size() == 0) {
                        mLiveResourceAdapter.footerNoMoreData();
                        showEmptyView();
                    } else {
                        mLiveResourceAdapter.footerLoadCompleted();
                        showContentView();
                    }
                }

                @Override
                public void onFailure(String error) {
                    ToastUtil.showToast(error);
                    live_common_ptr.refreshComplete();

                    // A failure keeps any earlier items on screen and shows the failed view only
                    // when nothing was loaded yet.
                    if (mResources.size() == 0) {
                        mLiveResourceAdapter.footerFailed();
                        showFailedView();
                    } else {
                        mLiveResourceAdapter.footerLoadCompleted();
                        showContentView();
                    }
                }
            });
        } else {
            mLiveResourceAdapter.footerNoMoreData();
        }
    }
}
