/*
 * Plays a looping ring sound from a raw resource on the ring stream, with one short vibration, and
 * stops both. A single static MediaPlayer is shared, and start calls stop before building a new
 * one, so at most one player from this class is alive at a time.
 */
package com.solrelio.zong.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.qiao.util.ResUtil;
import com.solrelio.zong.R;

import java.io.IOException;

public class RingUtil {
    /**
     * The current player, or null once stop has released it.
     */
    private static MediaPlayer PLAYER;

    /**
     * 开始自定义响铃和震动
     */
    public static void start() {
        // Releases any earlier player first so repeated start calls do not leave an older looping
        // sound running.
        stop();
        PLAYER = new MediaPlayer();
        PLAYER.setAudioStreamType(AudioManager.STREAM_RING);
        AssetFileDescriptor file = ResUtil.getResources().openRawResourceFd(R.raw.duanxin);
        try {
            PLAYER.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
            file.close();
            PLAYER.setLooping(true);
            PLAYER.setScreenOnWhilePlaying(true);
            // prepare is synchronous and blocks the calling thread until the player is ready.
            PLAYER.prepare();
            PLAYER.start();

            AudioManager audioManager = (AudioManager) ResUtil.getContext().getSystemService(Context.AUDIO_SERVICE);
            Vibrator vibrator = (Vibrator) ResUtil.getContext().getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrates once for 100 ms, and only when the device has a vibrator and the ringer
            // mode is not silent.
            boolean vibrate = vibrator.hasVibrator() && audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT;
            if (vibrate) {
                vibrator.vibrate(100);
            }


        } catch (IOException e) {
            // On failure the new player stays assigned but never starts, until the next stop
            // releases it.
            e.printStackTrace();
        }

    }

    public static void stop() {
        if (PLAYER != null) {
            PLAYER.release();
            PLAYER = null;
        }

        // Vibration is cancelled even when no player exists, so stop can be called at any time.
        Vibrator vibrator = (Vibrator) ResUtil.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.cancel();
    }
}
