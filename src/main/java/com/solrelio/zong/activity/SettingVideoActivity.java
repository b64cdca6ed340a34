/*
 * Edits the default video settings held by VideoMode: one of six modes, a frame rate and a
 * bitrate. VideoMode.getDefault returns them as a comma-separated "mode,fps,bitrate" string.
 * checkConfig parses that string to set the radio buttons and both seek bars, where each bar
 * position is an index into FPS_LIST or BITRATE_LIST. Changing a checked radio button or a seek
 * bar calls save, which writes the current mode, fps and bitrate through VideoMode.setDefault.
 * reset restores VideoMode's defaults and reloads the controls.
 */
package com.solrelio.zong.activity;

import SLW.Android.Media.VideoMode;

import android.os.Bundle;
import android.util.SparseArray;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solrelio.zong.R;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * @描述 ${视频设置}
 */
public class SettingVideoActivity extends BaseActivity {

    /**
     * Selectable frame rates, indexed by the fps bar's progress: progress 0 is 1 FPS and progress
     * 4 is 10 FPS.
     */
    private static final List<Integer> FPS_LIST = Arrays.asList(1, 3, 5, 8, 10, 12, 15);
    /**
     * Selectable bitrates in Kbps, indexed by the bitrate bar's progress: progress 0 is 150 and
     * progress 7 is 800.
     */
    private static final List<Integer> BITRATE_LIST = Arrays.asList(150, 200, 300, 400, 500, 600, 700, 800);

    private RadioButton video_setting_rb_11;
    private RadioButton video_setting_rb_12;
    private RadioButton video_setting_rb_13;

    private RadioButton video_setting_rb_21;
    private RadioButton video_setting_rb_22;
    private RadioButton video_setting_rb_23;

    private SeekBar video_setting_bitrate_bar;
    private TextView video_setting_bitrate_tv;
    private SeekBar video_setting_fps_bar;
    private TextView video_setting_fps_tv;
    private TextView video_setting_reset_tv;

    // key: VideoMode mode value
    private SparseArray<RadioButton> mButtons;

    @Override
    protected void initData() {
        // initViews puts the six buttons into this map, so the map has to exist before initViews
        // runs.
        mButtons = new SparseArray<>();
    }

    @Override
    protected void setContentView() {
        setStatusBarColor(R.color.colorTheme, false);
        setContentView(R.layout.activity_setting_video);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        video_setting_rb_11 = (RadioButton) findViewById(R.id.video_setting_rb_11);
        video_setting_rb_12 = (RadioButton) findViewById(R.id.video_setting_rb_12);
        video_setting_rb_13 = (RadioButton) findViewById(R.id.video_setting_rb_13);
        video_setting_rb_21 = (RadioButton) findViewById(R.id.video_setting_rb_21);
        video_setting_rb_22 = (RadioButton) findViewById(R.id.video_setting_rb_22);
        video_setting_rb_23 = (RadioButton) findViewById(R.id.video_setting_rb_23);
        video_setting_bitrate_bar = (SeekBar) findViewById(R.id.video_setting_bitrate_bar);
        video_setting_bitrate_tv = (TextView) findViewById(R.id.video_setting_bitrate_tv);
        video_setting_fps_bar = (SeekBar) findViewById(R.id.video_setting_fps_bar);
        video_setting_fps_tv = (TextView) findViewById(R.id.video_setting_fps_tv);
        video_setting_reset_tv = (TextView) findViewById(R.id.video_setting_reset_tv);

        // Keys 0 to 5 are compared with videoMode.mode in checkConfig and written as the mode in
        // save; checkRadio keeps only one of the six checked.
        mButtons.put(0, video_setting_rb_11);
        mButtons.put(1, video_setting_rb_12);
        mButtons.put(2, video_setting_rb_13);

        mButtons.put(3, video_setting_rb_21);
        mButtons.put(4, video_setting_rb_22);
        mButtons.put(5, video_setting_rb_23);

        video_setting_rb_11.setOnCheckedChangeListener((buttonView, isChecked) -> checkRadio(buttonView, isChecked));
        video_setting_rb_21.setOnCheckedChangeListener((buttonView, isChecked) -> checkRadio(buttonView, isChecked));

        video_setting_rb_12.setOnCheckedChangeListener((buttonView, isChecked) -> checkRadio(buttonView, isChecked));
        video_setting_rb_22.setOnCheckedChangeListener((buttonView, isChecked) -> checkRadio(buttonView, isChecked));

        video_setting_rb_13.setOnCheckedChangeListener((buttonView, isChecked) -> checkRadio(buttonView, isChecked));
        video_setting_rb_23.setOnCheckedChangeListener((buttonView, isChecked) -> checkRadio(buttonView, isChecked));

        // The max is size minus one, so every position from 0 to max is a valid list index: 0 to 7
        // for bitrate and 0 to 6 for fps.
        video_setting_bitrate_bar.setMax(BITRATE_LIST.size() - 1);
        video_setting_fps_bar.setMax(FPS_LIST.size() - 1);
        video_setting_bitrate_bar.setOnSeekBarChangeListener(mBitrateChangeListener);
        video_setting_fps_bar.setOnSeekBarChangeListener(mFpsChangeListener);

        video_setting_reset_tv.setOnClickListener(v -> reset());

        // The listeners are attached before this call, so the control updates made by checkConfig
        // can trigger save.
        checkConfig();
    }

    private SeekBar.OnSeekBarChangeListener mBitrateChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // fromUser is ignored, so both drags and setProgress calls update the label and save
            // at once.
            video_setting_bitrate_tv.setText(String.format(Locale.CHINA, "%dKbps", BITRATE_LIST.get(progress)));
            save();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };
    private SeekBar.OnSeekBarChangeListener mFpsChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Like the bitrate bar, every position change, whether from the user or from code,
            // relabels and saves.
            video_setting_fps_tv.setText(String.format(Locale.CHINA, "%dFPS", FPS_LIST.get(progress)));
            save();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    private void reset() {
        // checkConfig reloads the controls from the restored defaults; their listeners may call
        // save along the way.
        VideoMode.reset();
        checkConfig();
    }

    private void checkConfig() {
        // Example: "2,10,300" gives mode 2, 10 FPS and 300 Kbps, putting the bitrate bar at index
        // 2 and the fps bar at index 4.
        String[] split = VideoMode.getDefault().split(",");
        VideoMode videoMode = VideoMode.forMode(Integer.parseInt(split[0]));
        int fps = Integer.parseInt(split[1]);
        int bitrate = Integer.parseInt(split[2]);

        video_setting_bitrate_bar.setProgress(BITRATE_LIST.indexOf(bitrate));
        video_setting_fps_bar.setProgress(FPS_LIST.indexOf(fps));
        video_setting_bitrate_tv.setText(String.format(Locale.CHINA, "%dKbps", bitrate));
        video_setting_fps_tv.setText(String.format(Locale.CHINA, "%dFPS", fps));

        // Only the button whose key equals videoMode.mode ends up checked; each setChecked that
        // changes a state fires checkRadio.
        for (int i = 0; i < mButtons.size(); i++) {
            int key = mButtons.keyAt(i);
            RadioButton button = mButtons.valueAt(i);
            button.setChecked(key == videoMode.mode);
        }
    }

    private void checkRadio(CompoundButton buttonView, boolean isChecked) {
        // Unchecking the other buttons fires this method with isChecked false, and those calls
        // return at once, so the loop does not recurse into save.
        if (isChecked) {
            for (int i = 0; i < mButtons.size(); i++) {
                RadioButton button = mButtons.valueAt(i);
                button.setChecked(buttonView == button);
            }
            save();
        }
    }

    private void save() {
        // If no button is checked, mode stays 0, which is the first button's key.
        int mode = 0;
        for (int i = 0; i < mButtons.size(); i++) {
            RadioButton button = mButtons.valueAt(i);
            if (button.isChecked()) {
                mode = mButtons.keyAt(i);
                break;
            }
        }
        // Bar positions are used as list indices, e.g. fps progress 6 and bitrate progress 0 save
        // 15 FPS and 150 Kbps.
        VideoMode.setDefault(mode,
                FPS_LIST.get(video_setting_fps_bar.getProgress()),
                BITRATE_LIST.get(video_setting_bitrate_bar.getProgress()));
    }
}
