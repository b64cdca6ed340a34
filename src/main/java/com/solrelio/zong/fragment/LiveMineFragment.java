/*
 * Shows the signed-in user's own live resources as a paged list, with pull-to-refresh, load-more
 * on scroll, playback on tap and server-side delete on long press. Pull-to-refresh and the scroll
 * listener set mIsRefresh and then call loadData. loadData either fetches page 0 and replaces the
 * list, or appends the next page. Each successful fetch also writes the returned resources to the
 * upload database. After every reply the footer and the empty, failed or content view are chosen
 * from the final list size.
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
import com.solrelio.zong.db.upload.UploadDbUtil;
import com.solrelio.zong.dialog.CommonDialog;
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
 * 我的直播资源列表
 */

public class LiveMineFragment extends BaseFragment {
    /**
     * Serves both as the number of items requested per page and as the full-page test before
     * loading more, so both uses must stay in step.
     */
    public static final int PAGE_SIZE = 20;
    /**
     * Starts true so the first load fetches page 0. Pull-to-refresh sets it true and scroll-to-end
     * sets it false, each just before calling loadData.
     */
    private boolean mIsRefresh = true;
    private PtrRefreshLayout live_mine_ptr;
    private RecyclerView live_mine_rv;
    private LiveResourceAdapter mLiveResourceAdapter;
    /**
     * The same list instance is handed to the adapter, and click and long-click positions index
     * straight into it.
     */
    private ArrayList<ResourceBean> mResources;

    @NonNull
    @Override
    protected View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_live_mine, container, false);
    }

    @Override
    protected void initData() {
        // An existing list and adapter are kept, so running initData again keeps the items already
        // loaded and the listeners already attached.
        mResources = mResources == null ? new ArrayList<>() : mResources;
        if (mLiveResourceAdapter == null) {
            mLiveResourceAdapter = new LiveResourceAdapter(getContext(), mResources);
            mLiveResourceAdapter.setOnItemClickListener(this::onItemClick);
            mLiveResourceAdapter.setOnItemLongClickListener(this::onItemLongClick);
        }
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        live_mine_ptr = view.findViewById(R.id.live_mine_ptr);
        live_mine_rv = view.findViewById(R.id.common_content_view);

        live_mine_ptr.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                mIsRefresh = true;
                loadData(false);
            }
        });

        live_mine_rv.setLayoutManager(new LinearLayoutManager(getContext()));
        // This uses the adapter built in initData, so initData has to run before initViews or the
        // RecyclerView gets a null adapter.
        live_mine_rv.setAdapter(mLiveResourceAdapter);

        live_mine_rv.addOnScrollListener(new OnRecyclerScrollListener() {
            @Override
            public void onLoadMore() {
                mIsRefresh = false;
                loadData(false);
            }
        });
    }

    @Override
    protected void loadData(boolean showLoading) {
        super.loadData(showLoading);
        final boolean isRefresh = mIsRefresh;
        // A refresh always asks for page 0 with PAGE_SIZE items. The anonymous subscriber below is
        // a second copy of the load-more one, so changes to result handling belong in both.
        if (mIsRefresh) {
            SoapRequest.GetResourcesMine(this, PAGE_SIZE, 0, new SoapSubscriber<List<ResourceBean>>() {
                @Override
                public void onSuccess(List<ResourceBean> resources) {
                    // The flag is read when the request is sent, so a scroll before the result
                    // arrives does not turn this refresh into an append.
                    if (isRefresh) {
                        mResources.clear();
                    }
                    UploadDbUtil.insert(resources);
                    if (resources != null && resources.size() > 0) {
                        mResources.addAll(resources);
                    }
                    // The pull indicator is ended on success and on failure alike, whether or not
                    // the list changed.
                    live_mine_ptr.refreshComplete();
                    // The footer and view are chosen from the whole list, not from this reply. An
                    // empty reply after earlier items keeps the content view.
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
                    live_mine_ptr.refreshComplete();
                    // The failed view appears only when nothing has been loaded; with items
                    // already on screen they stay visible and only a toast reports the error.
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
            // A partial last page means the server has nothing more. With 45 items, 45 % 20 = 5,
            // so no request is sent and the footer shows no more data. With 40 items the remainder
            // is 0 and page 2 is requested.
            if (mResources.size() % PAGE_SIZE > 0) {
                mLiveResourceAdapter.footerNoMoreData();
            } else {
                // The zero-based page index is the count already loaded divided by PAGE_SIZE: 40 /
                // 20 = 2, the third page.
                SoapRequest.GetResourcesMine(this, PAGE_SIZE, mResources.size() / PAGE_SIZE, new SoapSubscriber<List<ResourceBean>>() {
                    @Override
                    public void onSuccess(List<ResourceBean> resources) {
                        if (isRefresh) {
                            mResources.clear();
                        }
                        UploadDbUtil.insert(resources);
                        if (resources != null && resources.size() > 0) {
                            mResources.addAll(resources);
                        }
                        live_mine_ptr.refreshComplete();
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
                        live_mine_ptr.refreshComplete();
                        if (mResources.size() == 0) {
                            mLiveResourceAdapter.footerFailed();
                            showFailedView();
                        } else {
                            mLiveResourceAdapter.footerLoadCompleted();
                            showContentView();
                        }
                    }
                });
            }
        }
    }

    private void onItemClick(int position) {
        ResourceBean resource = mResources.get(position);
        IntentUtil.toPlayVideoActivity(getActivity(), resource.ResourcesID, String.format("http://%s%s", NetworkConfig.getMHost(), resource.FullName));
    }

    private void onItemLongClick(int position) {
        ResourceBean bean = mResources.get(position);
        new CommonDialog(getActivity()).setTitle("删除?")
                .setMsg("该资源将从服务器删除")
                .setOnConfirmClickListener(() -> {
                    showLoadingDialog("正在删除...");
                    // The local list and the upload database change only after the server reports
                    // a successful delete; on failure the row stays.
                    SoapRequest.DelResources(this, bean.ResourcesID, new SoapSubscriber<Object>() {
                        @Override
                        public void onSuccess(Object o) {
                            dismissLoadingDialog();
                            ToastUtil.showToast("已删除");
                            // The matching upload record is found by file name and file size.
                            UploadDbUtil.delete(bean.FileName, bean.FileSize);
                            // The bean is removed by object, not by index. The adapter is then
                            // told about the removal at the long-pressed position and rebinds the
                            // rows from there on, so they pick up their shifted indices.
                            mResources.remove(bean);
                            mLiveResourceAdapter.notifyItemRemoved(position);
                            mLiveResourceAdapter.notifyItemRangeChanged(position, mResources.size());
                        }

                        @Override
                        public void onFailure(String error) {
                            dismissLoadingDialog();
                            ToastUtil.showToast(error);
                        }
                    });
                }).show();
    }
}
