/*
 * Lists the live channels currently broadcasting, fetched in one socket request with no paging.
 * Pull-to-refresh and a LivePublishStopEvent both reload the whole list. Tapping an entry, or
 * searching by number, sends a live-play request. The player opens on success, and the list is
 * reloaded on failure.
 */
package com.solrelio.zong.fragment;

import SLW.Android.MediaServerSocket.Request;
import SLW.Android.MediaServerSocket.SocketCallback;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.qiao.util.GsonUtil;
import com.qiao.util.TextUtil;
import com.qiao.util.ToastUtil;
import com.solrelio.zong.R;
import com.solrelio.zong.adapter.LiveListAdapter;
import com.solrelio.zong.event.LivePublishStopEvent;
import com.solrelio.zong.event.RxEvent;
import com.solrelio.zong.model.socket.LiveListModel;
import com.solrelio.zong.model.socket.LivePlayModel;
import com.solrelio.zong.net.socket.PBSignal;
import com.solrelio.zong.util.IntentUtil;
import com.solrelio.zong.view.PtrRefreshLayout;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe: 在线直播列表Fragment
 */

public class LiveListFragment extends BaseFragment {

    private EditText live_list_et;
    private ImageView live_list_search_iv;
    private PtrRefreshLayout live_list_ptr;
    private RecyclerView live_list_rv;

    private LiveListAdapter mLiveListAdapter;
    private ArrayList<LiveListModel> mLiveListBeans;

    /**
     * 初始化view
     */
    @Override
    @NonNull
    protected View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_live_list, container, false);
    }

    @Override
    protected void initData() {
        // The null checks keep the list and adapter across view recreation, so the adapter keeps
        // sharing the same mLiveListBeans.
        if (mLiveListBeans == null) {
            mLiveListBeans = new ArrayList<>();
        }
        if (mLiveListAdapter == null) {
            mLiveListAdapter = new LiveListAdapter(getContext(), mLiveListBeans);
        }
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        live_list_et = (EditText) view.findViewById(R.id.live_list_et);
        live_list_search_iv = (ImageView) view.findViewById(R.id.live_list_search_iv);
        live_list_ptr = (PtrRefreshLayout) view.findViewById(R.id.live_list_ptr);
        live_list_rv = (RecyclerView) view.findViewById(R.id.common_content_view);

        //搜索
        live_list_search_iv.setOnClickListener(v -> search());
        //刷新列表
        live_list_ptr.disableWhenHorizontalMove(true);
        live_list_ptr.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadData(false);
            }
        });

        live_list_rv.setLayoutManager(new LinearLayoutManager(getContext()));
        live_list_rv.setAdapter(mLiveListAdapter);
        // The position indexes mLiveListBeans directly, which is valid because the adapter was
        // built on that same list.
        mLiveListAdapter.setOnItemClickListener(position -> livePlay(mLiveListBeans.get(position)));
    }

    @Override
    protected void loadData(boolean showLoading) {
        super.loadData(showLoading);
        // Each response replaces the whole list, so refresh and reload behave the same.
        Request.getLiveList(new SocketCallback() {
            @Override
            public void onSuccess(@NonNull PBSignal result) {
                // Clearing before parsing drops stale channels. A null parse result leaves the
                // list empty, which leads to the empty view.
                mLiveListBeans.clear();

                String json = result.Params.get("__jsonModel");
                List<LiveListModel> models = GsonUtil.fromJsonList(json, LiveListModel.class);
                if (models != null) {
                    mLiveListBeans.addAll(models);
                }
                mLiveListAdapter.notifyDataSetChanged();

                live_list_ptr.refreshComplete();

                if (mLiveListBeans.size() == 0) {
                    showEmptyView();
                } else {
                    showContentView();
                }
            }

            @Override
            public void onFailure(@NonNull String msg) {

                // A failure also empties the list, so the failed view replaces any earlier
                // content.
                mLiveListBeans.clear();
                mLiveListAdapter.notifyDataSetChanged();

                ToastUtil.showToast(msg);
                live_list_ptr.refreshComplete();
                if (mLiveListBeans.size() == 0) {
                    showFailedView();
                } else {
                    showContentView();
                }
            }
        });
    }

    /**
     * 直播收看
     */
    private void livePlay(LiveListModel bean) {
        // Only UserID, Account and ChannelNumber are copied into the request. The same model
        // object is then passed to the player activity on success.
        showLoadingDialog("正在请求收看直播...");
        LivePlayModel model = new LivePlayModel();
        model.UserID = bean.UserID;
        model.Account = bean.Account;
        model.ChannelNumber = bean.ChannelNumber;
        Request.livePlayRequest(model, new SocketCallback() {
            @Override
            public void onSuccess(@NonNull PBSignal result) {
                dismissLoadingDialog();
                IntentUtil.toLivePlayActivity(getActivity(), model);
            }

            @Override
            public void onFailure(@NonNull String msg) {
                dismissLoadingDialog();
                ToastUtil.showToast(msg);
                // Reloading after a refused play request brings the list back in line with the
                // server's current set of channels.
                loadData(false);
            }
        });
    }

    /**
     * 根据频道编号或用户编号进行搜索
     */
    private void search() {
        String number = live_list_et.getText().toString();
        // Input that is empty or shorter than 4 characters is rejected before any request is made.
        if (TextUtil.isEmpty(number) || number.length() < 4) {
            ToastUtil.showToast("无效频道号");
        } else {

            LiveListModel result = new LiveListModel();
            // Exactly 4 characters are sent as a UserID, e.g. "1234" becomes 1234. Anything
            // longer, e.g. "56789", is sent as a channel number string.
            if (number.length() == 4) {
                result.UserID = Integer.valueOf(number);
            } else {
                result.ChannelNumber = number;
            }
            livePlay(result);
        }
    }

    @Override
    protected void onEventMainThread(RxEvent rxEvent) {
        // Only a LivePublishStopEvent is handled here; it reloads the list so that a stopped
        // broadcast disappears.
        if (rxEvent instanceof LivePublishStopEvent) {
            loadData(false);
        }
    }
}
