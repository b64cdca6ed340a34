/*
 * Emergency alarm screen: it lists online users fetched over the media socket, lets the user pick
 * an event type from four radio buttons and tick recipients, then sends a SOAP alarm report with
 * the event name, the latest location fix and the chosen user IDs. A location client is configured
 * in initData and started and stopped in onResume and onPause, so mLatitude and mLongitude stay
 * current while the screen is visible. Separate handlers cancel the alarm and report the position
 * alone. When the screen is destroyed after at least one successful alarm, a single alarm record
 * is posted over HTTP.
 */
package com.solrelio.zong.activity;

import SLW.Android.MediaServerSocket.Request;
import SLW.Android.MediaServerSocket.SocketCallback;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.qiao.util.GsonUtil;
import com.qiao.util.LogUtil;
import com.qiao.util.ResUtil;
import com.qiao.util.TextUtil;
import com.qiao.util.ToastUtil;
import com.solrelio.zong.R;
import com.solrelio.zong.adapter.AlarmAdapter;
import com.solrelio.zong.global.App;
import com.solrelio.zong.listener.OnPressEffectTouchListener;
import com.solrelio.zong.model.socket.UserModel;
import com.solrelio.zong.net.http.HttpRequest;
import com.solrelio.zong.net.soap.SoapRequest;
import com.solrelio.zong.net.soap.SoapSubscriber;
import com.solrelio.zong.net.socket.PBSignal;
import com.solrelio.zong.view.MultiRadioGroup;
import com.solrelio.zong.view.PtrRefreshLayout;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 紧急报警
 */
public class AlarmActivity extends BaseActivity {

    private PtrRefreshLayout alarm_ptr;
    private RadioButton alarm_radio_1;
    private RadioButton alarm_radio_2;
    private RadioButton alarm_radio_3;
    private RadioButton alarm_radio_4;
    private MultiRadioGroup alarm_radio_group;
    private ImageView alarm_button_iv;
    private RecyclerView alarm_recycler;
    /**
     * Backing list shared with the adapter; it is refilled in place, so notifyDataSetChanged is
     * enough to show updates without rebuilding the adapter.
     */
    private ArrayList<UserModel> mList;
    private AlarmAdapter mAdapter;
    /**
     * Set on the first successful alarm and never cleared, not even by cancel; onDestroy reads it
     * to decide whether to post the alarm record.
     */
    private boolean mAlarmed;
    private TextView alarm_tip_tv;

    @Override
    protected void setContentView() {
        // Replaces the white light status bar that the base onCreate applies just before calling
        // this method.
        setStatusBarColor(R.color.colorTheme, false);
        setContentView(R.layout.activity_alarm);
    }

    @Override
    protected void initData() {
        // The base onCreate runs this before initViews, so the adapter exists when the recycler is
        // wired and the location client exists when onResume starts it.
        mList = new ArrayList<>();
        mAdapter = new AlarmAdapter(getApplicationContext(), mList);
        mLocationClient = new LocationClient(getApplicationContext());
        mLocationClient.registerLocationListener(mBDLocationListener);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式：高精度
        option.setCoorType("bd09ll");//设置返回经纬度坐标类型
        option.setScanSpan(1000);//设置发起定位请求的间隔，单位ms
        option.setOpenGps(true);//使用gps
        option.setLocationNotify(true);//GPS有效时按照1S/1次频率输出GPS结果
        option.setIgnoreKillProcess(false);//设置stop时是否杀死定位进程
        option.setEnableSimulateGps(false);//设置是否需要过滤GPS仿真结果
        mLocationClient.setLocOption(option);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        alarm_radio_group = (MultiRadioGroup) findViewById(R.id.alarm_radio_group);
        alarm_radio_1 = (RadioButton) findViewById(R.id.alarm_radio_1);
        alarm_radio_2 = (RadioButton) findViewById(R.id.alarm_radio_2);
        alarm_radio_3 = (RadioButton) findViewById(R.id.alarm_radio_3);
        alarm_radio_4 = (RadioButton) findViewById(R.id.alarm_radio_4);
        // The refresh layout carries the shared content-view id, so the base class's
        // showContentView and showLoadingView toggle it directly.
        alarm_ptr = (PtrRefreshLayout) findViewById(R.id.common_content_view);
        alarm_recycler = (RecyclerView) findViewById(R.id.alarm_recycler);
        alarm_button_iv = (ImageView) findViewById(R.id.alarm_button_iv);
        alarm_tip_tv = (TextView) findViewById(R.id.alarm_tip_tv);

        // Each button gets its own selector drawable; one shared instance would hold a single
        // drawable state for all four buttons.
        Drawable drawable1 = ResUtil.getDrawable(R.drawable.selector_alarm_radio);
        Drawable drawable2 = ResUtil.getDrawable(R.drawable.selector_alarm_radio);
        Drawable drawable3 = ResUtil.getDrawable(R.drawable.selector_alarm_radio);
        Drawable drawable4 = ResUtil.getDrawable(R.drawable.selector_alarm_radio);

        // setCompoundDrawables draws nothing without bounds, so each drawable is first given a
        // square of this dimension.
        int drawableSize = ((int) ResUtil.getDimen(R.dimen.x50));
        drawable1.setBounds(0, 0, drawableSize, drawableSize);
        drawable2.setBounds(0, 0, drawableSize, drawableSize);
        drawable3.setBounds(0, 0, drawableSize, drawableSize);
        drawable4.setBounds(0, 0, drawableSize, drawableSize);

        alarm_radio_1.setCompoundDrawables(drawable1, null, null, null);
        alarm_radio_2.setCompoundDrawables(drawable2, null, null, null);
        alarm_radio_3.setCompoundDrawables(drawable3, null, null, null);
        alarm_radio_4.setCompoundDrawables(drawable4, null, null, null);

        alarm_button_iv.setOnTouchListener(new OnPressEffectTouchListener());
        alarm_button_iv.setOnClickListener(v -> alarm());

        alarm_ptr.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Pull-to-refresh reloads without the full-screen loading view, so the list stays
                // visible while the header spins.
                loadData(false);
            }
        });

        alarm_recycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        alarm_recycler.setAdapter(mAdapter);
    }

    @Override
    protected void loadData(boolean showLoading) {
        super.loadData(showLoading);
        Request.onLineList(new SocketCallback() {
            @Override
            public void onSuccess(@NonNull PBSignal result) {
                // The list is cleared before parsing, so a response that yields no list leaves the
                // screen empty rather than showing stale users.
                mList.clear();
                List<UserModel> userModels = GsonUtil.fromJsonList(result.Params.get("__jsonModel"), UserModel.class);
                if (userModels != null) {
                    // 列表中去掉自己
                    for (Iterator<UserModel> iterator = userModels.iterator(); iterator.hasNext(); ) {
                        UserModel next = iterator.next();
                        // Only the first entry with the current user's ID is removed; the loop
                        // stops there.
                        if (next.UserID == App.getUserModel().UserID) {
                            iterator.remove();
                            break;
                        }
                    }
                    mList.addAll(userModels);
                }
                showContentView();
                // refreshComplete runs on both the success and failure paths so the pull header
                // always retracts; on failure the previous list stays shown.
                alarm_ptr.refreshComplete();
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(@NonNull String msg) {
                ToastUtil.showToast(msg);
                showContentView();
                alarm_ptr.refreshComplete();
            }
        });
    }

    private void alarm() {

        showLoadingDialog("正在报警...");
        // The label text of the checked button is sent as the event name.
        int checkedRadioButtonId = alarm_radio_group.getCheckedRadioButtonId();
        RadioButton radioButton = (RadioButton) findViewById(checkedRadioButtonId);
        String eventName = radioButton.getText().toString();
        StringBuilder users = new StringBuilder("");
        for (UserModel user : mList) {
            if (user.checked) {
                // A comma is written only after an ID is already present, so checked IDs 3 and 7
                // give "3,7"; with none checked the string stays empty.
                users.append(TextUtil.isEmpty(users.toString()) ? "" : ",").append(user.UserID);
            }
        }
        // Coordinates are the last values cached by the location listener; before the first fix
        // they are the default 0.0 and are sent as "0.0".
        SoapRequest.UserAlarmReportDr(this, eventName, String.valueOf(mLongitude), String.valueOf(mLatitude), users.toString(), App.getUserModel().BindDeviceNumber, new SoapSubscriber<Object>() {
            @Override
            public void onSuccess(Object o) {
                dismissLoadingDialog();
                ToastUtil.showToast("报警成功");
                mAlarmed = true;
            }

            @Override
            public void onFailure(String error) {
                dismissLoadingDialog();
                ToastUtil.showToast(error);
            }
        });
    }

    private double mLatitude;
    private double mLongitude;
    private LocationClient mLocationClient;
    /**
     * The location client calls this about once per second while started; it only caches the
     * values for the report methods.
     */
    private BDLocationListener mBDLocationListener = bdLocation -> {
        mLatitude = bdLocation.getLatitude();
        mLongitude = bdLocation.getLongitude();
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Locating runs only while the screen is in the foreground.
        mLocationClient.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mLocationClient.stop();
    }

    @Override
    protected void onDestroy() {
        mLocationClient.unRegisterLocationListener(mBDLocationListener);
        if (mAlarmed) {
            // Posted once per screen instance, however many alarms succeeded.
            HttpRequest.record(0, App.getUserModel().Account, null, null, null, null, null, HttpRequest.RECORD_TYPE_ALARM, null);
        }
        super.onDestroy();
    }

    /**
     * The View parameter matches the signature Android requires for a click handler named in a
     * layout. On success the tip text returns to its default string.
     */
    public void cancel(View view) {
        SoapRequest.UserAlarmCancelDr(this, new SoapSubscriber<Object>() {
            @Override
            public void onSuccess(Object o) {
                ToastUtil.showToast("已取消报警");
                alarm_tip_tv.setText(R.string.text_alarm_tip);
            }

            @Override
            public void onFailure(String error) {
                ToastUtil.showToast(error);
            }
        });
    }

    public void gps(View view) {
        // Reports the cached position alone, without an event name or recipients.
        SoapRequest.UserGPSReportDr(this, String.valueOf(mLongitude), String.valueOf(mLatitude), new SoapSubscriber<Object>() {
            @Override
            public void onSuccess(Object o) {
                LogUtil.e(TAG, o);
                ToastUtil.showToast("上报位置成功");
            }

            @Override
            public void onFailure(String error) {
                ToastUtil.showToast(error);
            }
        });
    }
}
