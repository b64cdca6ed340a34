/*
 * Plays a live or monitor stream described by an Intent model, shows elapsed time and download
 * speed, and lets the viewer report the streamer's status or save the channel as a favourite.
 * initData reads the model and flags, initViews binds views and hooks the video renderer, and
 * loadData asks the socket server to start playback; only on success do the one-second timer, the
 * media manager and mStartTime start. A timeout progress bar runs from the first timer tick until
 * the first video frame, closing the page if it reaches 100. onDestroy uploads a viewing record
 * when playback had started, stops the stream and timers, and sends a default status report if
 * none was sent.
 */
package com.solrelio.zong.activity;

import SLW.Android.Media.Manager.JMediaManager;
import SLW.Android.MediaServerSocket.Request;
import SLW.Android.MediaServerSocket.SocketCallback;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qiao.util.DateFormatUtil;
import com.qiao.util.NetworkUtil;
import com.qiao.util.ToastUtil;
import com.solrelio.zong.R;
import com.solrelio.zong.dialog.CommonDialog;
import com.solrelio.zong.dialog.SingleChoiceDialog2;
import com.solrelio.zong.event.LivePublishStopEvent;
import com.solrelio.zong.event.RxEvent;
import com.solrelio.zong.event.SocketStateEvent;
import com.solrelio.zong.global.App;
import com.solrelio.zong.listener.OnPressEffectTouchListener;
import com.solrelio.zong.model.http.EmptyBean;
import com.solrelio.zong.model.socket.LivePlayModel;
import com.solrelio.zong.net.http.HttpRequest;
import com.solrelio.zong.net.http.ResponseSubscriber;
import com.solrelio.zong.net.socket.PBSignal;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import org.dorradex.core.JMediaEngineCore;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;

/**
 * 直播播放页面
 */
public class LivePlayActivity extends BaseActivity {

    //播放信息的键值
    public static final String INTENT_LIVE_PLAY_MODEL = "INTENT_LIVE_PLAY_MODEL";
    //是否运行评价主播
    public static final String INTENT_SHOW_REPORT = "INTENT_SHOW_REPORT";
    //是否是从未上报过的状态
    public static final String INTENT_NEVER_REPORT = "INTENT_NEVER_REPORT";
    //是否是监控状态
    public static final String INTENT_IS_MONITOR = "INTENT_IS_MONITOR";
    //主播的状态层数组
    public static final String[] STATUS = new String[]{"正常", "花屏", "卡顿", "黑屏", "其他"};
    private SurfaceViewRenderer live_play_yuv_view;
    private TextView live_play_id_tv;
    private ImageView live_play_stop_iv;
    private TextView live_play_timer_tv;
    private TextView live_play_network_tv;
    private TextView live_play_report_tv;
    private TextView live_play_favor_tv;
    /**
     * Read from the Intent in initData; initViews and every request below dereference it.
     */
    private LivePlayModel mLivePlayModel;
    private Disposable mTimer;
    /**
     * Stays 0 unless the start request succeeded, and onDestroy uses that to decide whether to
     * upload a record.
     */
    private long mStartTime;
    private boolean mShowReport;
    /**
     * Cleared once a report succeeds, so onDestroy does not send the automatic one.
     */
    private boolean mNeverReport;
    private boolean mIsMonitor;
    private JMediaManager mJMediaManager;
    /**
     * Lets the first timer tick start the progress bar once; stopProgress also clears it, so the
     * bar never starts after the first frame has already shown.
     */
    private boolean progressFlag = true;
    private Disposable mProgressTimer;//进度条
    private ProgressBar progressBar;
    private View progress_layout;
    private TextView progress_percent;

    @Override
    protected void initData() {
        mLivePlayModel = (LivePlayModel) getIntent().getSerializableExtra(INTENT_LIVE_PLAY_MODEL);
        mShowReport = getIntent().getBooleanExtra(INTENT_SHOW_REPORT, false);
        // A missing extra counts as never reported.
        mNeverReport = getIntent().getBooleanExtra(INTENT_NEVER_REPORT, true);
        mIsMonitor = getIntent().getBooleanExtra(INTENT_IS_MONITOR, false);
    }

    @Override
    protected void setContentView() {
        setStatusBarColor(R.color.colorTheme, false);
        setContentView(R.layout.activity_live_play);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        live_play_yuv_view = (SurfaceViewRenderer) findViewById(R.id.live_play_yuv_view);
        live_play_id_tv = (TextView) findViewById(R.id.live_play_id_tv);
        live_play_stop_iv = (ImageView) findViewById(R.id.live_play_stop_iv);
        live_play_timer_tv = (TextView) findViewById(R.id.live_play_timer_tv);
        live_play_network_tv = (TextView) findViewById(R.id.live_play_network_tv);
        live_play_report_tv = (TextView) findViewById(R.id.live_play_report_tv);
        live_play_favor_tv = (TextView) findViewById(R.id.live_play_favor_tv);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progress_layout = findViewById(R.id.progress_layout);
        progress_percent = (TextView) findViewById(R.id.progress_percent);

        progress_layout.setVisibility(View.GONE);
        live_play_report_tv.setVisibility(mShowReport ? View.VISIBLE : View.GONE);
        live_play_favor_tv.setVisibility(mShowReport ? View.VISIBLE : View.GONE);
        live_play_report_tv.setOnClickListener(v -> selectStatus());
        live_play_favor_tv.setOnClickListener(v -> favorite());
        int userID = mLivePlayModel.UserID;
        String account = mLivePlayModel.Account;
        String number = mLivePlayModel.ChannelNumber;
        // Empty parts are stripped after formatting: account "abc", UserID 0 and a null channel
        // give "abc(0)[null]", then "abc(0)[]", then "abc[]", then "abc".
        live_play_id_tv.setText(String.format("%s(%s)[%s]", account, userID, number).replace("null", "").replace("(0)", "").replace("()", "").replace("[]", ""));
        live_play_stop_iv.setOnTouchListener(new OnPressEffectTouchListener());
        live_play_stop_iv.setOnClickListener(v -> onBackPressed());

        //***********控件回调
        RendererCommon.RendererEvents renderEvents = new RendererCommon.RendererEvents() {
            @Override
            public void onFirstFrameRendered() {
                // Posting runs stopProgress through the view's message queue, since it changes
                // view visibility.
                progressBar.post(new Runnable() {
                    @Override
                    public void run() {
                        stopProgress();
                    }
                });
            }

            @Override
            public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {

            }
        };
        // The renderer is initialised with the engine's EGL context before any frames are drawn
        // into it.
        live_play_yuv_view.init(JMediaEngineCore.Inst().Egl().getEglBaseContext(), renderEvents);
    }

    @Override
    protected void loadData(boolean isFirstLoading) {
        super.loadData(isFirstLoading);
        // Far-end video is routed into the renderer before playback starts.
        mJMediaManager = JMediaManager.getInstance()
                .MediaEngineLiveSettings()
                .setFarSurfaceView(live_play_yuv_view);
        showLoadingDialog(String.format("正在请求收看%s...", mIsMonitor ? "监控" : "直播"));
        Request.livePlayStart(mLivePlayModel, new SocketCallback() {
            @Override
            public void onSuccess(@NonNull PBSignal result) {
                dismissLoadingDialog();
                // The first emission is 0 after one second, so the label shows aLong * 1000 ms of
                // elapsed time; emission 65 passes 65000 to formatTime.
                mTimer = Observable.interval(1, 1, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(aLong -> {
                            live_play_timer_tv.setText(DateFormatUtil.formatTime(aLong * 1000));
                            live_play_network_tv.setText(String.format("↓%s  %sFPS", NetworkUtil.getCurrentRxSpeed(), 0));
                            if (progressFlag) {
                                progressFlag = false;
                                startProgress();
                            }
                        });
                // Media starts and mStartTime is stamped only after the server accepted the
                // request.
                mJMediaManager.start();
                mStartTime = System.currentTimeMillis();
            }

            @Override
            public void onFailure(@NonNull String failureMessage) {
                dismissLoadingDialog();
                ToastUtil.showToast(failureMessage);
            }
        });
    }

    /**
     * 开启进度条
     */
    private void startProgress() {
        progress_layout.setVisibility(View.VISIBLE);
        // The null check stops a second timer from being created while one is running.
        if (mProgressTimer == null) {
            mProgressTimer = Observable.interval(1000, 1000, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aLong -> {
                // Each tick adds one percent; with no first frame, emission 100 arrives about 101
                // seconds after the bar starts and the page closes.
                progressBar.setProgress(aLong.intValue());
                progress_percent.setText((aLong+"%"));
                if (aLong == 100) {
                    stopProgress();
                    ToastUtil.showToast("该监控视频无法播放");
                    finish();
                }
            });
        }
    }

    /**
     * 关闭进度条
     */
    private void stopProgress() {
        progress_layout.setVisibility(View.GONE);
        // Clearing the flag here also stops a later timer tick from reopening the bar.
        progressFlag = false;
        if (mProgressTimer != null) {
            mProgressTimer.dispose();
            mProgressTimer = null;
        }
    }

    @Override
    protected void onEventMainThread(RxEvent rxEvent) {
        // The stream ending or the socket dropping both close the page.
        if (rxEvent instanceof LivePublishStopEvent) {
            ToastUtil.showToast(((LivePublishStopEvent) rxEvent).message);
            finish();
        } else if (rxEvent instanceof SocketStateEvent) {
            if (!((SocketStateEvent) rxEvent).connected) {
                ToastUtil.showToast("流媒体连接异常");
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Stopping the progress first keeps the timeout from closing the page while the dialog is
        // shown; cancelling the dialog does not restart it.
        stopProgress();
        // Only the confirm button runs the real back handling.
        new CommonDialog(this).setTitle("提示").setMsg(String.format("退出观看%s?", mIsMonitor ? "监控" : "直播")).setOnConfirmClickListener(() -> super.onBackPressed()).show();
    }

    @Override
    protected void onDestroy() {
        stopProgress();
        // mStartTime is 0 when playback never started, so no record is sent then.
        if (mStartTime != 0) {
            // Monitor viewing with a channel number is recorded by channel with user ID 0;
            // anything else is recorded as a camera live view by the streamer's ID and account.
            // The duration is the timer label's current text.
            if (mLivePlayModel.ChannelNumber != null && mIsMonitor) {
                HttpRequest.record(0, App.getUserModel().Account, mLivePlayModel.ChannelNumber, mLivePlayModel.Account, DateFormatUtil.formatDate2(mStartTime), DateFormatUtil.formatDate2(System.currentTimeMillis()), live_play_timer_tv.getText().toString(), HttpRequest.RECORD_TYPE_MONITOR, null);
            } else {
                HttpRequest.record(mLivePlayModel.UserID, App.getUserModel().Account, mLivePlayModel.Account, null, DateFormatUtil.formatDate2(mStartTime), DateFormatUtil.formatDate2(System.currentTimeMillis()), live_play_timer_tv.getText().toString(), HttpRequest.RECORD_TYPE_LIVE_PLAY_CAMERA, null);
            }
        }
        // The stop request is sent even when start failed.
        Request.livePlayStop(mLivePlayModel);
        if (mJMediaManager != null) {
            mJMediaManager.stop();
            mJMediaManager = null;
        }
        if (mTimer != null) {
            mTimer.dispose();
            mTimer = null;
        }
        // Sends "正常" without a dialog when reporting was allowed and nothing was reported by hand.
        if (mShowReport && mNeverReport) {
            report(false, "正常");
        }
        // The superclass runs after all cleanup above.
        super.onDestroy();
    }

    /**
     * 评价主播
     */
    private void selectStatus() {
        // Picking an item reports its text at once, with a loading dialog.
        new SingleChoiceDialog2(this)
                .addItems(STATUS)
                .setOnItemCheckListener((position, text) -> report(true, text))
                .show();
    }

    /**
     * 上报主播状态
     *
     * @param showLoading 是否显示loading动画
     * @param status      主播状态
     */
    private void report(boolean showLoading, String status) {
        // ChannelNumber is split on "#" and its first two parts go to the server as separate
        // fields.
        String[] split = mLivePlayModel.ChannelNumber.split("#");
        if (showLoading) {
            showLoadingDialog("请稍后...");
        }
        // The automatic report from onDestroy is tied to the application context instead of the
        // closing activity.
        HttpRequest.saveWatchStatus(showLoading ? this : App.getInstance(), split[0], split[1], status, new ResponseSubscriber<EmptyBean>() {
            @Override
            public void onSuccess(EmptyBean o) {
                // Marks the status as sent so onDestroy skips the automatic report.
                mNeverReport = false;
                if (showLoading) {
                    ToastUtil.showToast("上报成功");
                }
                dismissLoadingDialog();
            }

            @Override
            public void onFailure(String message) {
                ToastUtil.showToast(message);
                dismissLoadingDialog();
            }
        });
    }

    /**
     * 收藏监控
     */
    private void favorite() {
        // Uses the same "#" split of ChannelNumber as report.
        String[] split = mLivePlayModel.ChannelNumber.split("#");
        showLoadingDialog("请稍后...");
        HttpRequest.saveFavoriteMonitor(this, split[0], split[1], new ResponseSubscriber<EmptyBean>() {
            @Override
            public void onSuccess(EmptyBean o) {
                ToastUtil.showToast("收藏成功");
                dismissLoadingDialog();
            }

            @Override
            public void onFailure(String message) {
                ToastUtil.showToast(message);
                dismissLoadingDialog();
            }
        });
    }
}
