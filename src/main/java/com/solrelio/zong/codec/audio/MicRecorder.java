/*
 * Captures microphone PCM, encodes it to ADTS AAC and passes each encoded chunk to the frame
 * callback as a MediaFrame. The constructor starts AudioRecord, attaches echo cancellation and
 * noise suppression when available, and sets up the encoder. start() then runs a record thread,
 * which regroups small reads through an AudioStream into samples-sized pieces and queues them, and
 * an encode thread, which drains that queue. The two threads share mLock. enable(false) pauses
 * capture; release() ends both loops and frees the device and encoder.
 */
package com.solrelio.zong.codec.audio;

import SolbeMex.Codec.AAC.AACEncoder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.NoiseSuppressor;

import com.qiao.util.LogUtil;
import com.solrelio.zong.codec.MediaFrame;
import com.solrelio.zong.codec.OnCodecErrorCallback;
import com.solrelio.zong.codec.OnFrameCallback;

import java.util.concurrent.LinkedBlockingQueue;

public class MicRecorder {
    private final static String TAG = MicRecorder.class.getSimpleName();

    private final OnFrameCallback mOnFrameCallback;
    private final OnCodecErrorCallback mErrorCallback;
    /**
     * Shared with the caller; the constructor overwrites its samples field with the piece size
     * derived from the encoder.
     */
    private final AudioConfig mAudioConfig;
    private final AudioRecord mAudioRecord;
    private final AACEncoder mAACEncoder;
    private final byte[] mEncodeBuffer;
    // 回声消除 降噪
    private AcousticEchoCanceler mAcousticEchoCanceler;
    private NoiseSuppressor mNoiseSuppressor;

    /**
     * Unbounded hand-off from the record thread to the encode thread; it is cleared on disable and
     * on release.
     */
    private final LinkedBlockingQueue<byte[]> mPCMQueue = new LinkedBlockingQueue<>();   // 队列

    private volatile boolean mIsEnabled = true; // 是否允许

    private volatile boolean mIsReleased;

    /**
     * One monitor serves both the record thread's pause and the encode thread's empty-queue wait,
     * which is why enable and release use notifyAll.
     */
    private final Object mLock = new Object();    // 锁

    private AudioStream mAudioStream;

    public MicRecorder(AudioConfig audioConfig, OnFrameCallback callback, OnCodecErrorCallback errorCallback) {
        mAudioStream = new AudioStream();
        mAudioConfig = audioConfig;  // 做编码处理
        mOnFrameCallback = callback;
        mErrorCallback = errorCallback;
        // 根据通道数选择录音通道配置
        int channelConfig = audioConfig.channel == 1
                ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;

        int minBufferSize = AudioRecord.getMinBufferSize(
                audioConfig.frequency, channelConfig, audioConfig.format);
        // getMinBufferSize reports unsupported parameters as a negative error code; 2048 bytes is
        // used instead so construction continues.
        if (minBufferSize <= 0) {
            minBufferSize = 2048;
        }
        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                audioConfig.frequency, channelConfig, audioConfig.format, minBufferSize);
        //开始录音
        mAudioRecord.startRecording();

        // Both effects are created on this session id, so they apply to this recorder's input.
        int audioSessionId = mAudioRecord.getAudioSessionId();
        // 回声消除
        if (AcousticEchoCanceler.isAvailable()) {
            mAcousticEchoCanceler = AcousticEchoCanceler.create(audioSessionId);
            int echoResult = mAcousticEchoCanceler.setEnabled(true);
            if (echoResult == AudioEffect.SUCCESS) {
                LogUtil.e(TAG, "回声消除成功");
            } else {
                LogUtil.e(TAG, "回声消除失败: " + echoResult);
            }
        } else {
            LogUtil.e(TAG, "回声消除不支持");
        }

        // 降噪处理
        if (NoiseSuppressor.isAvailable()) {
            mNoiseSuppressor = NoiseSuppressor.create(audioSessionId);
            int noiseSuppressorResult = mNoiseSuppressor.setEnabled(true);
            if (noiseSuppressorResult == AudioEffect.SUCCESS) {
                LogUtil.e(TAG, "噪声抑制成功");
            } else {
                LogUtil.e(TAG, "噪声抑制失败: " + noiseSuppressorResult);
            }
        } else {
            LogUtil.e(TAG, "噪声抑制不支持");
        }

        //音频编码
        mAACEncoder = new AACEncoder();
        mAACEncoder.init(AudioObjectType.AOT_AAC_LC, audioConfig.frequency,
                audioConfig.channel, audioConfig.bitrate, TransportType.TT_MP4_ADTS);
        // The encoder's reported frame byte count sets the PCM piece size; a result of 0 falls
        // back to 4096.
        int inputSamples = mAACEncoder.getFrameByteCount();
        if (inputSamples == 0) {
            inputSamples = 1024 * 4;
        }
        // With the 4096 fallback, samples becomes 2048, and the record thread pulls pieces of 2048
        // bytes from mAudioStream.
        mAudioConfig.samples = inputSamples / 2;

        // Encoded output buffer reused by the single encode thread; each result is copied out
        // before the next encode call.
        mEncodeBuffer = new byte[2048];
    }


    public void start() {
        // Each call starts a new pair of threads that share the same recorder, stream and queue.
        new Thread(new EncodeThread(), "EncodeThread").start();
        new Thread(new RecordThread(), "RecordThread").start();
    }

    /**
     * Disabling takes effect at the record thread's next loop pass, where it waits on mLock;
     * enabling wakes it. PCM still queued on disable is discarded unencoded.
     */
    public void enable(boolean isEnabled) {
        mIsEnabled = isEnabled;
        if (mIsEnabled) {
            synchronized (mLock) {
                mLock.notifyAll();
            }
        } else {
            mPCMQueue.clear();
        }
    }


    public void release() {
        // The flag is set before notifyAll so that woken threads see it and leave their loops.
        mIsReleased = true;
        mPCMQueue.clear();
        synchronized (mLock) {
            mLock.notifyAll();
        }
        if (mAcousticEchoCanceler != null) {
            mAcousticEchoCanceler.release();
        }
        if (mNoiseSuppressor != null) {
            mNoiseSuppressor.release();
        }
        mAudioRecord.stop();
        mAudioRecord.release();
        // 关闭编码
        mAACEncoder.uninit();
    }


    private class RecordThread implements Runnable {
        /**
         * Each device read asks for 320 bytes; short reads are trimmed before buffering.
         */
        final int readSize = 320;
        @Override
        public void run() {
            try {
                while (!mIsReleased) {
                    if (!mIsEnabled) { // 是否允许采集数据
                        synchronized (mLock) {
                            try {
                                mLock.wait();  // 数据锁
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    byte[] temp = new byte[readSize];
                    // Returns the byte count or a negative error code; non-positive results are
                    // only logged, and the loop reads again.
                    int len = mAudioRecord.read(temp, 0, readSize);
                    if (len > 0) {
                        if (len != readSize) {
                            byte[] another = new byte[len];
                            System.arraycopy(temp, 0, another, 0, len);
                            temp = another;
                        }
                        // 采集的数据 录制多少
                        mAudioStream.write(temp);

                        // With samples 2048 and full reads, the threshold is first met after seven
                        // reads (2240 bytes), leaving 192 bytes toward the next piece.
                        if (mAudioStream.length() >= mAudioConfig.samples) { // 采集
                            temp = mAudioStream.read(mAudioConfig.samples);
                            mPCMQueue.offer(temp);
                            synchronized (mLock) {
                                mLock.notify();
                            }

                        }

                    } else {
                        LogUtil.e(TAG, "mAudioRecord.read=" + len);
                    }
                }
            } catch (Exception e) {
                mErrorCallback.onCodecErrorCallback(e);
                release();
            }
        }
    }

    private class EncodeThread implements Runnable {
        /**
         * Counts encoded frames; multiples of keyFrameSpan (0, 50, 100 by default) take the first
         * branch.
         */
        long indexByRate;

        @Override
        public void run() {
            try {
                while (!mIsReleased) {
                    // poll does not block; an empty queue leads to a wait on mLock until the
                    // record thread, enable or release notifies it.
                    byte[] temp = mPCMQueue.poll(); // 队列
                    if (temp != null) {
                        // Encoded bytes go into mEncodeBuffer and their count is returned; a
                        // non-positive count produces no frame.
                        int len = mAACEncoder.encode(temp, temp.length, mEncodeBuffer);
                        if (len > 0) {
                            byte[] data = new byte[len];
                            System.arraycopy(mEncodeBuffer, 0, data, 0, len);
                            MediaFrame mediaFrame = null;
                            if (indexByRate % mAudioConfig.keyFrameSpan == 0) { // 关键帧
                                mediaFrame = MediaFrame.createAudioKeyFrame(mAudioConfig,
                                        System.currentTimeMillis(), data, 0, data.length);
                                // Only the very first frame also gets ex set to 0.
                                if (indexByRate == 0) {
                                    mediaFrame.ex = 0;
                                }
                            } else {
                                mediaFrame = MediaFrame.createAudioKeyFrame(mAudioConfig,
                                        System.currentTimeMillis(), data, 0, data.length);
                            }
                            indexByRate++;

                            // The callback runs on the encode thread, so a slow callback delays
                            // the next encode.
                            if (mOnFrameCallback != null) {
                                mOnFrameCallback.onFrameCallback(mediaFrame);
                            }
                        }
                    } else {
                        synchronized (mLock) {
                            try {
                                mLock.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // An encoder or callback exception reports the error and releases the whole
                // recorder, which also stops the record thread's loop.
                mErrorCallback.onCodecErrorCallback(e);
                release();
            }
        }
    }
}
