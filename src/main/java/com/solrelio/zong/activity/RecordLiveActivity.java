/*
 * Streams a video file from the device's storage as a recorded live broadcast. loadData lists
 * local videos into the adapter. Tapping a row stores that file's path, and startButtonClick will
 * not start until a path is set. When the base class calls onRecordStart, the file plays in a
 * VideoView while an MP4FileReader passes frames to sendFrame, which paces them against the
 * playback position and sends them over the socket. A one-second timer updates the elapsed label
 * and the progress bar until onRecordStop swaps the views back and disposes it.
 */
package com.solrelio.zong.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.qiao.util.DateFormatUtil;
import com.qiao.util.PermissionUtil;
import com.qiao.util.ToastUtil;
import com.solrelio.zong.R;
import com.solrelio.zong.adapter.UploadAdapter;
import com.solrelio.zong.codec.MP4FileReader;
import com.solrelio.zong.codec.MediaFrame;
import com.solrelio.zong.dialog.CommonDialog;
import com.solrelio.zong.event.LivePublishMsgEvent;
import com.solrelio.zong.event.RxEvent;
import com.solrelio.zong.global.App;
import com.solrelio.zong.model.soap.ResourceBean;
import com.solrelio.zong.net.socket.SocketRequest;
import com.solrelio.zong.net.socket.constant.LiveMode;
import com.solrelio.zong.util.IntentUtil;
import com.solrelio.zong.util.QueryMediaUtil;
import com.solrelio.zong.view.PtrRefreshLayout;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * 录播直播(本地视频文件)
 */

public class RecordLiveActivity extends LivePublishActivity {
    /**
     * Read once when the activity object is built; this user ID is the first argument of every
     * SocketRequest.sendFrame call.
     */
    private int from = App.getUserModel().UserID;
    /**
     * Backing list shared with the adapter. It is cleared and refilled in place so the adapter
     * keeps the same reference, and its isSelected flags mark at most one chosen row.
     */
    private ArrayList<ResourceBean> mAdapterList;
    private UploadAdapter mUploadAdapter;
    /**
     * 选中的文件地址
     */
    private String mFilePath;

    private View prepare_view;
    private View working_view;
    private VideoView record_video_view;
    private PtrRefreshLayout common_content_view;
    private RecyclerView record_live_list;
    private TextView record_number_tv;
    private TextView record_timer_tv;
    private ProgressBar record_video_progress;
    /**
     * Ticker for the elapsed-time label and the progress bar; it is non-null only while a
     * broadcast runs.
     */
    private Disposable mTimer;
    /**
     * 用于录播编码的时间缓存
     */
    private long lastTimestamp;

    @Override
    protected void setContentView() {
        setStatusBarColor(R.color.colorTheme, false);
        setContentView(R.layout.activity_record_live);
    }

    @Override
    protected void initData() {
        // Marks broadcasts from this screen with the Record live mode used by the base publish
        // flow.
        mLiveMode = LiveMode.Record;
        mAdapterList = new ArrayList<>();
        // The adapter gets the list by reference, plus a callback for each row's play control,
        // which opens a preview instead of selecting the row.
        mUploadAdapter = new UploadAdapter(getApplicationContext(), mAdapterList, this::onPlayClick);
        mUploadAdapter.setOnItemClickListener(this::onItemClick);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        common_content_view = findViewById(R.id.common_content_view);
        prepare_view = findViewById(R.id.prepare_view);
        working_view = findViewById(R.id.working_view);
        record_live_list = findViewById(R.id.record_live_list);
        record_video_view = findViewById(R.id.record_video_view);
        record_number_tv = findViewById(R.id.record_number_tv);
        record_timer_tv = findViewById(R.id.record_timer_tv);
        record_video_progress = findViewById(R.id.record_video_progress);
        // Pull-to-refresh reruns the media query without the loading indicator.
        common_content_view.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadData(false);
            }
        });
        record_live_list.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        record_live_list.setAdapter(mUploadAdapter);
        // Reaching the end of the file ends the broadcast through the base class's stopPublish.
        record_video_view.setOnCompletionListener(mp -> stopPublish());
        // The maximum is the duration in milliseconds, so it matches the getCurrentPosition values
        // the timer feeds to setProgress.
        record_video_view.setOnPreparedListener(mp -> record_video_progress.setMax(mp.getDuration()));
    }

    @Override
    protected void loadData(boolean showLoading) {
        super.loadData(showLoading);
        // Without storage permission the query is skipped and the refresh spinner stops at once;
        // onRequestPermissionsResult reloads the list if permission is granted.
        if (!PermissionUtil.hasExternalStoragePermission()) {
            PermissionUtil.requestExternalStoragePermission(this);
            common_content_view.refreshComplete();
        } else {
            QueryMediaUtil.queryAllVideo(new DisposableSingleObserver<ArrayList<ResourceBean>>() {
                @Override
                public void onSuccess(@NonNull ArrayList<ResourceBean> list) {
                    // Contents are replaced rather than appended, so repeated refreshes never
                    // duplicate rows; old selection flags go with the old items while mFilePath
                    // keeps the earlier choice.
                    mAdapterList.clear();
                    mAdapterList.addAll(list);
                    mUploadAdapter.notifyDataSetChanged();
                    common_content_view.refreshComplete();
                    if (mAdapterList.size() == 0) {
                        showEmptyView();
                    } else {
                        showContentView();
                    }
                }

                @Override
                public void onError(@NonNull Throwable e) {
                    ToastUtil.showToast(e.getMessage());
                    common_content_view.refreshComplete();
                    // On failure the previous list stays, so content is still shown if an earlier
                    // load found any items.
                    if (mAdapterList.size() == 0) {
                        showEmptyView();
                    } else {
                        showContentView();
                    }
                }
            });
        }
    }

    /**
     * Records the tapped file's full path as the broadcast source and flags only that row; for
     * example, tapping position 2 of 4 leaves isSelected true for index 2 and false for 0, 1 and
     * 3.
     */
    private void onItemClick(int position) {
        mFilePath = mAdapterList.get(position).FullName;
        int size = mAdapterList.size();
        for (int i = 0; i < size; i++) {
            mAdapterList.get(i).isSelected = position == i;
        }
        mUploadAdapter.notifyDataSetChanged();
    }

    private void onPlayClick(int position) {
        ResourceBean bean = mAdapterList.get(position);
        IntentUtil.toPlayVideoActivity(this, bean.FileName, bean.FullName);
    }

    @Override
    protected void startButtonClick() {
        // A broadcast can start only after onItemClick has set a file.
        if (mFilePath == null) {
            ToastUtil.showToast("请选择直播文件");
        } else {
            super.startButtonClick();
        }
    }

    @Override
    protected void onRecordStart() {
        // Reset so the first frame of this run is sent without waiting.
        lastTimestamp = 0;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        working_view.setVisibility(View.VISIBLE);
        prepare_view.setVisibility(View.GONE);
        record_video_view.setVideoPath(mFilePath);
        record_video_view.start();
        // Any earlier ticker is dropped first, so two timers never update the same views.
        if (mTimer != null) {
            mTimer.dispose();
            mTimer = null;
        }
        mTimer = Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    // The interval emits 0, 1, 2 and so on, once per second; multiplying by 1000
                    // gives milliseconds for formatting, so tick 65 becomes 65000 ms.
                    record_timer_tv.setText(DateFormatUtil.formatTime(aLong * 1000));
                    record_video_progress.setProgress(record_video_view.getCurrentPosition());
                });
        // The reader passes each parsed frame to sendFrame and parse failures to onError; it is
        // stored in the base class's mMediaRecorder field.
        mMediaRecorder = new MP4FileReader(mFilePath, this::sendFrame, this::onError);
        mMediaRecorder.start();
    }

    @Override
    protected void onRecordStop() {
        // Reverses the full-screen flag and the view swap made in onRecordStart, then stops the
        // ticker.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        record_video_view.stopPlayback();
        working_view.setVisibility(View.GONE);
        prepare_view.setVisibility(View.VISIBLE);
        if (mTimer != null) {
            mTimer.dispose();
            mTimer = null;
        }
    }

    /**
     * Paces frames to playback. When a frame's own timestamp is ahead of the video's playback
     * position, the calling thread sleeps for the gap since the previous frame's timestamp. For
     * example, previous 1000 ms, current 1040 ms and playback at 1020 ms give a 40 ms sleep; if
     * playback had reached 1050 ms the frame goes out at once. The source timestamp is kept for
     * the next gap and then replaced with wall-clock time before sending.
     */
    private void sendFrame(MediaFrame frame) {
        // 当前帧时间戳减去上一帧的时间戳就是两帧时间戳之差，按此间隔发送
        if (lastTimestamp != 0 && frame.timestamp > record_video_view.getCurrentPosition()) {
            try {
                Thread.sleep((int) (frame.timestamp - lastTimestamp));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        lastTimestamp = frame.timestamp;
        frame.timestamp = System.currentTimeMillis();
        SocketRequest.sendFrame(from, 0, (byte) 1, frame);
    }

    /**
     * Any parse failure ends the whole broadcast after a toast.
     */
    private void onError(Exception e) {
        e.printStackTrace();
        ToastUtil.showToast("解析出错");
        stopPublish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @android.support.annotation.NonNull String[] permissions, @android.support.annotation.NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted permission request delivers an empty result array.
        if (requestCode == 100 && grantResults.length > 0) {
            // Only the first permission's result is examined; a grant reloads the video list that
            // loadData skipped.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadData(false);
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                ToastUtil.showToast("储存权限被拒绝");
            }
        }
    }

    @Override
    protected void onEventMainThread(RxEvent rxEvent) {
        // Event types other than LivePublishMsgEvent are ignored here.
        if (rxEvent instanceof LivePublishMsgEvent) {
            LivePublishMsgEvent event = (LivePublishMsgEvent) rxEvent;
            // CHANNEL carries the channel number for the label; every other type is shown to the
            // user as a dialog.
            if (event.type == LivePublishMsgEvent.CHANNEL) {
                record_number_tv.setText(String.format("视联网频道: %s", event.msg));
            } else {
                new CommonDialog(this)
                        .setTitle("提示")
                        .setMsg(event.msg)
                        .singleButton()
                        .show();
            }
        }
    }
}
