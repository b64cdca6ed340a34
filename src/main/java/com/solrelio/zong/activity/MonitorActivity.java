/*
 * Shows the devices of one monitor group as a pull-to-refresh list and starts live playback of a
 * tapped device. initData reads the title and group id from the launching intent and creates mList
 * and mAdapter, which initViews then attaches to the RecyclerView. For that reason initData must
 * have run before initViews. loadData fetches the group's devices over SOAP and refills mList in
 * place. A tap sends a socket live-play request built from the row's Url and, on success, opens
 * the live-play screen with the same model.
 */
package com.solrelio.zong.activity;

import SLW.Android.MediaServerSocket.Request;
import SLW.Android.MediaServerSocket.SocketCallback;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.qiao.util.ToastUtil;
import com.solrelio.zong.R;
import com.solrelio.zong.adapter.MonitorAdapter;
import com.solrelio.zong.model.soap.MonitorBean;
import com.solrelio.zong.model.socket.LivePlayModel;
import com.solrelio.zong.net.soap.SoapRequest;
import com.solrelio.zong.net.soap.SoapSubscriber;
import com.solrelio.zong.net.socket.PBSignal;
import com.solrelio.zong.util.IntentUtil;
import com.solrelio.zong.view.PtrRefreshLayout;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 监控列表界面
 */
public class MonitorActivity extends BaseActivity {

    public static final String INTENT_TITLE = "INTENT_TITLE";
    public static final String INTENT_GROUP_ID = "INTENT_GROUP_ID";

    private ImageView monitor_back_iv;
    private TextView monitor_title_tv;
    private PtrRefreshLayout common_content_view;
    private RecyclerView monitor_recycler;

    private MonitorAdapter mAdapter;

    private ArrayList<MonitorBean> mList;

    private String mTitle;
    /**
     * Falls back to 0 when the intent carries no INTENT_GROUP_ID extra, and that 0 is still sent
     * as the group id in loadData.
     */
    private int mGroupId;

    @Override
    protected void setContentView() {
        setStatusBarColor(R.color.colorTheme, false);
        setContentView(R.layout.activity_monitor);
    }

    @Override
    protected void initData() {
        //标题
        mTitle = getIntent().getStringExtra(INTENT_TITLE);
        //监控组id
        mGroupId = getIntent().getIntExtra(INTENT_GROUP_ID, 0);
        //列表
        mList = new ArrayList<MonitorBean>();
        //适配器
        mAdapter = new MonitorAdapter(getApplicationContext(), mList);
        // The position indexes mList, the same list object the adapter renders. mList is only
        // cleared and refilled, never reassigned, so adapter positions and this lookup stay in
        // step.
        mAdapter.setOnItemClickListener(position -> livePlay(mList.get(position)));
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        monitor_back_iv = (ImageView) findViewById(R.id.monitor_back_iv);
        monitor_title_tv = (TextView) findViewById(R.id.monitor_title_tv);
        common_content_view = (PtrRefreshLayout) findViewById(R.id.common_content_view);
        monitor_recycler = (RecyclerView) findViewById(R.id.monitor_recycler);

        monitor_back_iv.setOnClickListener(v -> onBackPressed());
        monitor_title_tv.setText(mTitle);
        common_content_view.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull gesture reloads with showLoading false, so the only progress shown is the
                // pull header, which is collapsed by refreshComplete in either callback.
                loadData(false);
            }
        });
        monitor_recycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        monitor_recycler.setAdapter(mAdapter);
    }

    @Override
    protected void loadData(boolean showLoading) {
        super.loadData(showLoading);
        // The result replaces the whole list rather than appending, so repeated pulls never
        // duplicate rows.
        SoapRequest.AllMonitorGroupDeviceList(this, mGroupId, new SoapSubscriber<List<MonitorBean>>() {
            @Override
            public void onSuccess(List<MonitorBean> monitors) {
                // Clearing and refilling the existing list keeps the reference held by the adapter
                // valid. A null result is treated like an empty one, ending in the empty view.
                mList.clear();
                if (monitors != null) mList.addAll(monitors);
                mAdapter.notifyDataSetChanged();
                // refreshComplete is called on success and on failure alike, so the pull header
                // never stays stuck open.
                common_content_view.refreshComplete();
                if (mList.size() == 0)
                    showEmptyView();
                else
                    showContentView();
            }

            @Override
            public void onFailure(String error) {
                ToastUtil.showToast(error);
                common_content_view.refreshComplete();
                // On failure the previous rows are kept. Only when nothing was loaded before does
                // the failed view replace the content; otherwise the stale list stays visible
                // beside the toast.
                if (mList.size() == 0)
                    showFailedView();
                else
                    showContentView();
            }
        });
    }

    /**
     * 直播播放
     *
     * @param bean 监控信息
     */
    private void livePlay(MonitorBean bean) {
        showLoadingDialog("正在请求收看直播...");
        // Declared final because the callback captures it and hands this same object, channel
        // number included, to the live-play screen.
        final LivePlayModel model = new LivePlayModel();
        // The channel number sent in the request is the device's Url field.
        model.ChannelNumber = bean.Url;
        Request.livePlayRequest(model, new SocketCallback() {
            @Override
            public void onSuccess(@NonNull PBSignal result) {
                dismissLoadingDialog();
                IntentUtil.toLivePlayActivity(MonitorActivity.this, model);
            }

            @Override
            public void onFailure(@NonNull String msg) {
                dismissLoadingDialog();
                ToastUtil.showToast(msg);
                // A failed live request triggers a quiet reload of the device list, without the
                // loading display.
                loadData(false);
            }
        });
    }
}
