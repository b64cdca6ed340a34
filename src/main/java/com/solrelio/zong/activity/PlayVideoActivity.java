/*
 * Plays one video from a URL passed in the intent in a VideoView, with a title bar, a play/pause
 * control and a seek bar with time labels. Playback starts in loadData, after a confirmation
 * dialog when the device is on mobile data. A self-reposting Handler message refreshes the seek
 * bar and time labels once a second. The chain is stopped in onPause and restarted in onResume,
 * and mCurrent carries the playback position across that gap. Completion and errors are reported
 * by toasts, and completion also closes the activity.
 */
package com.solrelio.zong.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.qiao.util.DateFormatUtil;
import com.qiao.util.NetworkUtil;
import com.qiao.util.ToastUtil;
import com.solrelio.zong.R;
import com.solrelio.zong.dialog.CommonDialog;
import com.solrelio.zong.listener.OnPressEffectTouchListener;

public class PlayVideoActivity extends BaseActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, View.OnClickListener {

    /**
     * Keys of the intent extras read by initData; if the extras bundle is missing, mUrl and mName
     * both stay null.
     */
    public static final String INTENT_VIDEO_URL = "INTENT_VIDEO_URL";
    public static final String INTENT_VIDEO_NAME = "INTENT_VIDEO_NAME";
    public static final int HANDLER_MSG_WHAT = 100;
    /**
     * Delay in milliseconds between two refreshes of the seek bar and time labels.
     */
    public static final int HANDLER_MSG_DELAY = 1000;

    private String mUrl;
    private String mName;
    private View play_video_root_rl;
    private VideoView play_video_view;
    private ProgressBar play_video_pb;
    private View play_video_back_iv;
    private View play_video_play_iv;
    private TextView play_video_name_tv;
    private TextView play_video_current_tv;
    private TextView play_video_play_tv;
    private TextView play_video_total_tv;
    private SeekBar play_video_seek_bar;
    private View play_video_title_rl;
    private View play_video_controller_ll;
    /**
     * Playback position in ms saved by onPause and sought back to by onResume.
     */
    private int mCurrent;
    /**
     * Every refresh reads the duration, position and buffer level fresh from the VideoView, so the
     * seek bar stays in step with seeks made elsewhere.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == HANDLER_MSG_WHAT) {
                int duration = play_video_view.getDuration();
                int currentPosition = play_video_view.getCurrentPosition();
                // The buffered share is turned into a position on the same ms scale as the seek
                // bar, e.g. 40% buffered of a 90000 ms video gives 40 * 90000 / 100 = 36000.
                int secondaryProgress = (int) (play_video_view.getBufferPercentage() * duration / 100f);

                play_video_total_tv.setText(DateFormatUtil.formatTime(duration));
                play_video_current_tv.setText(DateFormatUtil.formatTime(currentPosition));

                // The seek bar's max is the duration in ms, so its progress values are positions
                // in ms and can go straight to seekTo.
                play_video_seek_bar.setMax(duration);
                play_video_seek_bar.setProgress(currentPosition);
                play_video_seek_bar.setSecondaryProgress(secondaryProgress);

                // Re-posts itself, so the display refreshes once per HANDLER_MSG_DELAY ms. The
                // chain stops only when onPause removes the pending message.
                mHandler.sendEmptyMessageDelayed(HANDLER_MSG_WHAT, HANDLER_MSG_DELAY);
            }
            // Returns true for every message, so none fall through to other handling.
            return true;
        }
    });

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_play_video);
    }

    @Override
    protected void initData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mUrl = extras.getString(INTENT_VIDEO_URL);
            mName = extras.getString(INTENT_VIDEO_NAME);
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        play_video_root_rl = findViewById(R.id.play_video_root_rl);
        play_video_view = findViewById(R.id.play_video_view);
        play_video_pb = findViewById(R.id.play_video_pb);
        play_video_back_iv = findViewById(R.id.play_video_back_iv);
        play_video_play_iv = findViewById(R.id.play_video_play_iv);
        play_video_name_tv = findViewById(R.id.play_video_name_tv);
        play_video_current_tv = findViewById(R.id.play_video_current_tv);
        play_video_play_tv = findViewById(R.id.play_video_play_tv);
        play_video_total_tv = findViewById(R.id.play_video_total_tv);
        play_video_seek_bar = findViewById(R.id.play_video_seek_bar);
        play_video_title_rl = findViewById(R.id.play_video_title_rl);
        play_video_controller_ll = findViewById(R.id.play_video_controller_ll);

        play_video_back_iv.setOnClickListener(this);
        play_video_play_iv.setOnClickListener(this);
        play_video_play_tv.setOnClickListener(this);
        // A tap on the root view, outside the buttons, shows or hides the title bar and the
        // controller.
        play_video_root_rl.setOnClickListener(this);

        play_video_back_iv.setOnTouchListener(new OnPressEffectTouchListener());
        play_video_play_iv.setOnTouchListener(new OnPressEffectTouchListener());
        play_video_play_tv.setOnTouchListener(new OnPressEffectTouchListener());

        play_video_name_tv.setText(mName);
        play_video_view.requestFocus();
        play_video_view.setOnCompletionListener(this);
        play_video_view.setOnErrorListener(this);
        play_video_view.setOnPreparedListener(this);

        play_video_seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek. The handler's setProgress each second reports
                // fromUser as false, so it never seeks the video back.
                if (fromUser) {
                    play_video_view.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    protected void loadData(boolean showLoading) {
        super.loadData(showLoading);

        // A missing URL is parsed as an empty string rather than handed to Uri.parse as null.
        Uri uri = Uri.parse(mUrl == null ? "" : mUrl);
        // The URI is set before any dialog, so the VideoView can prepare the video while the user
        // decides.
        play_video_view.setVideoURI(uri);

        // On mobile data the user is asked first ("this will use mobile data, continue?"). "No"
        // closes the activity, "Yes" starts the refresh chain and playback as the else branch
        // does.
        if (NetworkUtil.isMobileConnected()) {
            new CommonDialog(this)
                    .setTitle("提示")
                    .setMsg("将消耗移动网络数据, 是否继续?")
                    .setCancelText("否")
                    .setConfirmText("是")
                    .setCanceledOnTouchOutside(false)
                    .setOnConfirmClickListener(() -> {
                        mHandler.sendEmptyMessageDelayed(HANDLER_MSG_WHAT, HANDLER_MSG_DELAY);
                        play_video_view.start();
                    })
                    .setOnCancelClickListener(this::finish)
                    .show();
        } else {
            mHandler.sendEmptyMessageDelayed(HANDLER_MSG_WHAT, HANDLER_MSG_DELAY);
            play_video_view.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the refresh chain before pausing; onResume starts it again.
        mHandler.removeMessages(HANDLER_MSG_WHAT);
        // Saved before pause() so onResume can seek back to the same spot.
        mCurrent = play_video_view.getCurrentPosition();
        play_video_view.pause();
        play_video_play_iv.setVisibility(View.VISIBLE);
        play_video_play_tv.setText("播放");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skips the post when a refresh is already pending; a second chain would refresh twice per
        // delay.
        if (!mHandler.hasMessages(HANDLER_MSG_WHAT)) {
            mHandler.sendEmptyMessageDelayed(HANDLER_MSG_WHAT, HANDLER_MSG_DELAY);
        }
        // Only seeks back. Playback stays paused, with the play icon and "播放" label that onPause
        // set, until the user taps play.
        play_video_view.seekTo(mCurrent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player once the activity goes away.
        play_video_view.stopPlayback();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        ToastUtil.showToast("视频播放完毕");
        // Shows a "video finished" toast, releases the player and closes the activity.
        play_video_view.stopPlayback();
        finish();
    }

    /**
     * 媒体加载完成
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        // Hides the loading indicator once the media is prepared.
        play_video_pb.setVisibility(View.GONE);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Shows one toast for the error type and a second for the detail code, so each error gives
        // two toasts. Unlisted codes are shown raw.
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                ToastUtil.showToast("媒体服务器死机");
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                ToastUtil.showToast("发生未知错误");
                break;
            default:
                ToastUtil.showToast("onError+" + what);
                break;
        }
        switch (extra) {
            case MediaPlayer.MEDIA_ERROR_IO:
                ToastUtil.showToast("文件或网络相关的IO操作错误");
                break;
            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                ToastUtil.showToast("比特流编码标准或文件不符合相关规范");
                break;
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                ToastUtil.showToast("比特流编码标准或文件符合相关规范");
                break;
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                ToastUtil.showToast("操作超时");
                break;
            default:
                ToastUtil.showToast("onError" + extra);
                break;
        }
        // Returning false reports the error as unhandled, leaving the VideoView to apply its
        // default error handling.
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.play_video_back_iv) {
            onBackPressed();
        } else if (v.getId() == R.id.play_video_play_iv || v.getId() == R.id.play_video_play_tv) {
            // Play and pause toggle on the player's live state, and the centre play icon is shown
            // only while paused.
            if (play_video_view.isPlaying()) {
                play_video_view.pause();
                play_video_play_iv.setVisibility(View.VISIBLE);
                play_video_play_tv.setText("播放");
            } else {
                play_video_view.start();
                play_video_play_iv.setVisibility(View.GONE);
                play_video_play_tv.setText("暂停");
            }
        } else if (v.getId() == R.id.play_video_root_rl) {
            // Both bars follow the title bar's visibility, so they always show or hide together.
            if (play_video_title_rl.getVisibility() == View.GONE) {
                play_video_title_rl.setVisibility(View.VISIBLE);
                play_video_controller_ll.setVisibility(View.VISIBLE);
            } else {
                play_video_title_rl.setVisibility(View.GONE);
                play_video_controller_ll.setVisibility(View.GONE);
            }
        }
    }
}
