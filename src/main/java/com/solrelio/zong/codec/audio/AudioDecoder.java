/*
 * Plays received AAC audio. play() builds a streaming AudioTrack when the first frame with
 * frameType 1 arrives, and it queues every frame. A decode thread started by the constructor takes
 * frames, decodes ADTS AAC to PCM and gathers the PCM in an AudioStream. It then writes to the
 * track in chunks of the track's minimum buffer size. Errors on either side go to the callback and
 * then to release().
 */
package com.solrelio.zong.codec.audio;

import SolbeMex.Codec.AAC.AACDecoder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.qiao.util.LogUtil;
import com.solrelio.zong.codec.MediaFrame;
import com.solrelio.zong.codec.OnCodecErrorCallback;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 音频解码
 * 将接收到的语音数据解码为PCM 播放
 */
public class AudioDecoder {
    public final String TAG = AudioDecoder.class.getSimpleName();

    private final AudioStream mAudioStream;
    private final AACDecoder mAACDecoder;
    private final LinkedBlockingQueue<MediaFrame> mFrameQueue;
    private final Thread mDecodeThread;
    private final OnCodecErrorCallback mErrorCallback;

    /**
     * Null until a frame with frameType 1 arrives; while it is null the decode loop keeps cycling
     * without taking frames.
     */
    private volatile AudioTrack mTrack;

    /**
     * One 32 KiB scratch output, reused by the single decode thread, so each result is copied out
     * before the next decode.
     */
    private byte[] mPCMOut = new byte[1024 * 32];  // pcm 输出的放置数据的容器
    private volatile boolean mIsReleased;
    /**
     * Set when the track is built; it is also the chunk size read from mAudioStream before each
     * track write.
     */
    private int mMinBufferSize;

    /**
     * 异常处理回调
     */
    public AudioDecoder(OnCodecErrorCallback callback) {
        mFrameQueue = new LinkedBlockingQueue<>();
        mErrorCallback = callback;
        mAACDecoder = new AACDecoder();
        mAACDecoder.init(TransportType.TT_MP4_ADTS);
        mAudioStream = new AudioStream();
        mDecodeThread = new Thread(new DecodeThread(), "DecodeThread");
        mDecodeThread.start();
    }


    public synchronized void play(MediaFrame mediaFrame) {
        try {
            // Frames that arrive before this point are still queued below, and they are decoded
            // once the track exists.
            if ((mTrack == null) && (mediaFrame.frameType == 1)) {
                int channelConfig = mediaFrame.channel == 1
                        ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
                mMinBufferSize = AudioTrack.getMinBufferSize(
                        mediaFrame.frequency, channelConfig, mediaFrame.audioFormat);
                mTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mediaFrame.frequency,
                        channelConfig, mediaFrame.audioFormat, mMinBufferSize, AudioTrack.MODE_STREAM);

                mTrack.setPlaybackRate(mediaFrame.frequency);
                // 开始播放
                mTrack.play();
            }
            // 接收的数据进入解码队列
            mFrameQueue.offer(mediaFrame);
        } catch (Exception e) {
            mErrorCallback.onCodecErrorCallback(e);
            release();
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        mAACDecoder.unInit();
        if (mTrack != null) {
            // Locked with the decode thread's write, so the track is not freed during one.
            synchronized (mTrack) {
                mTrack.stop();
                mTrack.release();
            }
        }
        mIsReleased = true;
        // The interrupt wakes a blocked take(); the caught InterruptedException falls back to the
        // loop test, which now sees mIsReleased and ends the thread.
        mDecodeThread.interrupt();
    }

    /**
     * 解码线程
     */
    private class DecodeThread implements Runnable {
        @Override
        public void run() {
            try {
                while (!mIsReleased) {
                    if (mTrack != null) {
                        LogUtil.d(TAG, "audio frames to play: " + mFrameQueue.size());
                        MediaFrame mediaFrame = null;
                        try {
                            mediaFrame = mFrameQueue.take();
                            byte[] es = mediaFrame.getData();
                            // Returns the PCM byte count written into mPCMOut; a result of zero or
                            // less means the frame yields nothing to play.
                            int size = mAACDecoder.decode(es, es.length, mPCMOut);
                            if (size > 0) {
                                byte[] ps = new byte[size]; // 根据数据长度
                                System.arraycopy(mPCMOut, 0, ps, 0, size);
                                //播放
                                mAudioStream.write(ps);
                                // PCM reaches the track only in whole chunks. With a 3000-byte
                                // chunk and 2048-byte decodes, the first frame writes nothing; the
                                // second buffers 4096 bytes, writes 3000 and keeps 1096.
                                if (mAudioStream.length() >= mMinBufferSize) {
                                    ps = mAudioStream.read(mMinBufferSize);
                                    synchronized (mTrack) {
                                        mTrack.write(ps, 0, ps.length);
                                    }
                                }
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception other than an interrupt reports the error and releases everything,
                // which ends the loop.
                mErrorCallback.onCodecErrorCallback(e);
                release();
            }
        }
    }
}
