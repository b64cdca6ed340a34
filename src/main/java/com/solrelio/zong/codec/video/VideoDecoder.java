/*
 * Decodes incoming video frames on a background thread and passes each decoded picture to a
 * YUVView for display. Callers feed frames through play(). When a video frame reports new
 * dimensions, play() builds a new native H264 decoder and a matching output buffer under the
 * object lock, then queues the frame. The decode thread takes frames from the queue, trims any
 * backlog, reads the decoder handle and buffer under that same lock, decodes and renders, then
 * sleeps based on frame timestamps. release() stops the loop, and any exception in the loop is
 * reported to the error callback.
 */
package com.solrelio.zong.codec.video;

import SolbeMex.Codec.FFCodec.FFJni;

import com.qiao.util.LogUtil;
import com.solrelio.zong.codec.AVCodecCfg;
import com.solrelio.zong.codec.MediaFrame;
import com.solrelio.zong.codec.OnCodecErrorCallback;

import java.util.concurrent.LinkedBlockingQueue;

public class VideoDecoder {
    private static final String TAG = "VideoDecoder";

    private YUVView mYUVView;
    private boolean mIsReleased;// 线程退出标志

    /**
     * Unbounded, so play() never blocks. The decode thread's trimming is the only thing that
     * limits its size.
     */
    private final LinkedBlockingQueue<MediaFrame> mFrameQueue = new LinkedBlockingQueue<>();
    private final OnCodecErrorCallback mErrorCallback;
    private final Thread mDecodeThread;

    private AVCodecCfg mAVCodecCfg;
    /**
     * Native decoder handle. Zero means no decoder exists yet, so frames queued before the first
     * frame with dimensions are taken off the queue but not decoded.
     */
    private int mAVObj;
    private byte[] mOutBuff;
    private int mLastWidth;
    private int mLastHeight;

    public VideoDecoder(YUVView yuvView, OnCodecErrorCallback errorCallback) {
        mErrorCallback = errorCallback;//异常回调

        FFJni.init();

        mYUVView = yuvView;
        mDecodeThread = new Thread(new DecodeThread(), "DecodeThread");
        mDecodeThread.start();
    }

    public synchronized void play(MediaFrame mediaFrame) {
        if (mediaFrame.frameType == 1) {//视频帧
            if (mediaFrame.width != 0 && mediaFrame.height != 0) {//I帧
                // mLastWidth and mLastHeight start at 0, so the first frame with dimensions always
                // creates a decoder. For example, 1280x720 arriving after 640x480 replaces the
                // decoder and the buffer.
                if (mediaFrame.width != mLastWidth || mediaFrame.height != mLastHeight) {
                    // 分辨率发生改变或者刚开始解码的时候
                    mLastWidth = mediaFrame.width;
                    mLastHeight = mediaFrame.height;
                    // 当前暂时写死解码器格式
                    mAVCodecCfg = AVCodecCfg.createVideo(mediaFrame.width, mediaFrame.height, FFCode.CODEC_ID_H264, 98000);
                    mAVObj = FFJni.codecInit(mAVCodecCfg.getBytes(), FFCodecType.VideoDecode.getId());
                    // For 640x480 this is 921600 bytes plus DFrame.getSize(). That same size is
                    // later passed to YUVFrame alongside the decoded data.
                    mOutBuff = new byte[mAVCodecCfg.width * mAVCodecCfg.height * 3 + DFrame.getSize()];
                }
            }
        }
        // Every frame is queued, including non-video frames and frames that arrive before any
        // decoder exists.
        mFrameQueue.offer(mediaFrame);
    }

    public void updateSize() {
        mYUVView.UpdateSize();
    }

    /**
     * The flag ends the loop at its next check. The interrupt wakes a blocked take(), which leaves
     * frame null so nothing is decoded on that pass.
     */
    public void release() {
        mIsReleased = true;
        mDecodeThread.interrupt();
    }

    private class DecodeThread implements Runnable {
        private long mLastTimestamp;

        @Override
        public void run() {
            try {
                while (!mIsReleased) {
                    MediaFrame frame = null;
                    LogUtil.d(TAG, "video frames to play: " + mFrameQueue.size());
                    // With 75 frames queued, 55 are dropped. The loop then polls the remaining
                    // frames until it reaches one with frameType 1.
                    if (mFrameQueue.size() > 60) {
                        // 积压过多，丢弃到只剩20帧
                        while (mFrameQueue.size() != 20) {
                            mFrameQueue.poll();
                        }
                        // 找到一个I帧
                        while (mFrameQueue.size() > 0) {
                            frame = mFrameQueue.poll();
                            // 是视频的话终止跳出
                            if (frame != null && frame.frameType == 1)
                                break;
                        }
                    } else {
                        try {
                            frame = mFrameQueue.take();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // The codec and its buffer are read together, as play() swaps them together.
                    int avObj;
                    byte[] outBuff;
                    synchronized (VideoDecoder.this) {
                        avObj = mAVObj;
                        outBuff = mOutBuff;
                    }
                    if (null != frame && avObj != 0) {
                        // Seeds the reference time, so the first frame produces no pacing delay.
                        if (mLastTimestamp == 0) {
                            mLastTimestamp = frame.timestamp;
                        }
                        long now = System.currentTimeMillis();
                        if (FFJni.videoDecode1(avObj, frame.data, outBuff) == 1) {
                            DFrame dFrame = new DFrame();
                            dFrame.setBytes(outBuff);
                            YUVFrame yuvFrame = new YUVFrame(
                                    dFrame.DFrameData,
                                    DFrame.getSize(),
                                    dFrame.nSize,
                                    frame.width,
                                    frame.height,
                                    frame.timestamp);
                            mYUVView.Play(yuvFrame);
                        }
                        long elapse = System.currentTimeMillis() - now;
                        // The timestamp gap minus the time spent decoding. For example, a 40 ms
                        // gap with 15 ms of decoding gives a 25 ms sleep. No sleep happens when
                        // the gap is 200 ms or more, or when the result falls outside 1–499 ms.
                        long interval = frame.timestamp - mLastTimestamp - elapse;
                        if (interval > 0 && interval < 500 && (frame.timestamp - mLastTimestamp) < 200) {
                            try {
                                Thread.sleep(interval);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // Updated even when decoding fails, so the next gap is measured from this
                        // frame.
                        mLastTimestamp = frame.timestamp;
                    }
                }
            } catch (Exception e) {
                // Any exception ends the loop for good. The listener is notified and the decoder
                // is released.
                mErrorCallback.onCodecErrorCallback(e);
                release();
            }
        }
    }
}
