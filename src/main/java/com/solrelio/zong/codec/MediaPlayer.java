/*
 * Decodes and plays received media packets: playFrame queues them from any thread, and a dedicated
 * play thread takes them one at a time, rejoins split packets in mergeFrame, and sends video to
 * the video decoder and audio to the audio decoder. start must be called for anything to play, and
 * it also registers this player with SocketRequest; release stops the loop, unregisters it,
 * empties the queue and frees both decoders. The reassembly fields are used only on the play
 * thread. getFPS reads a counter that the play thread increments for each video frame.
 */
package com.solrelio.zong.codec;

import com.qiao.util.LogUtil;
import com.solrelio.zong.codec.audio.AudioDecoder;
import com.solrelio.zong.codec.video.VideoDecoder;
import com.solrelio.zong.codec.video.YUVView;
import com.solrelio.zong.net.socket.PBMedia;
import com.solrelio.zong.net.socket.SocketRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 本类主要功能：把收到的{@link PBMedia}类型的视频和音频数据解码并播放。
 */
public class MediaPlayer {
    private static final String TAG = "MediaPlayer";
    /**
     * Unbounded queue, so offer never blocks the caller; the play thread blocks in take until a
     * packet arrives.
     */
    private final LinkedBlockingQueue<PBMedia> mMediaQueue = new LinkedBlockingQueue<>();
    private final Thread mPlayThread;
    private final AudioDecoder mAudioDecoder;
    private final VideoDecoder mVideoDecoder;
    /**
     * Checked by the play loop before each take; set only by release.
     */
    private boolean mIsReleased;

    /**
     * @param yuvView 显示视频的YUV视图
     * @param callback 编解码的错误回调
     */
    public MediaPlayer(YUVView yuvView, OnCodecErrorCallback callback) {
        mAudioDecoder = new AudioDecoder(callback);
        mVideoDecoder = new VideoDecoder(yuvView, callback);
        // Created but not started here; a Thread can be started only once, so calling start twice
        // throws IllegalThreadStateException.
        mPlayThread = new Thread(new PlayThread(), "PlayThread");
    }

    public void playFrame(PBMedia frame) {
        // Null packets are dropped without notice.
        if (frame != null) mMediaQueue.offer(frame);
    }

    /**
     * 视频尺寸发生改变时，调用此方法
     */
    public void updateSize() {
        mVideoDecoder.updateSize();
    }

    public int getFPS() {
        // Returns the video frames played since the previous call, so polling once a second gives
        // frames per second; e.g. a count of 130 with a last count of 100 returns 30 and stores
        // 130.
        int fps = (int) (mFrameCount - mLastCount);
        mLastCount = mFrameCount;
        return fps;
    }
    private long mLastCount;
    private long mFrameCount;

    public void start() {
        mPlayThread.start();
        SocketRequest.setMediaPlayer(this);
    }

    public void release() {
        // The flag is set before the interrupt so that when take throws, the loop's next check
        // sees it and exits.
        mIsReleased = true;
        mPlayThread.interrupt();
        SocketRequest.setMediaPlayer(null);
        mMediaQueue.clear();
        mAudioDecoder.release();
        mVideoDecoder.release();
    }

    private class PlayThread implements Runnable {
        @Override
        public void run() {
            while (!mIsReleased) {
                try {
                    // Blocks until a packet arrives; the interrupt from release breaks out here.
                    PBMedia frame = mMediaQueue.take();
                    frame = mergeFrame(frame);
                    // Null means the packet was a piece still being collected, or it was dropped
                    // by mergeFrame; the loop waits for the next one.
                    if (frame == null || frame.Frame == null) continue;

                    // dataType 0 为视频，1 为音频
                    if (frame.Frame.dataType == 0) {
                        mVideoDecoder.play(frame.Frame);
                        // Only video frames count toward getFPS.
                        mFrameCount++;
                    } else if (frame.Frame.dataType == 1) {
                        mAudioDecoder.play(frame.Frame);
                    }
                } catch (InterruptedException e) {
                    // An interrupt does not end the loop by itself; the loop stops only once
                    // mIsReleased is true.
                    e.printStackTrace();
                }
            }
            LogUtil.w(TAG, "released");
        }
    }

    // 从此处开始向下的代码的功能是合并帧的分片
    private PBMedia mPiecePBMedia;
    /**
     * Non-null together with mPieceOut and mPiecePBMedia only between a start piece and its end
     * piece.
     */
    private ByteArrayOutputStream mPieceData;
    private LittleEndianDataOutputStream mPieceOut;

    // Part：0 未分片，1 开始，2 中间，3 结束
    private PBMedia mergeFrame(PBMedia frame) {
        // Part 0 packets skip reassembly and are returned unchanged at the end.
        if (frame.Part != 0) {
            try {
                if (frame.Part == 1) {
                    // A start piece that arrives while another group is still open is dropped, and
                    // the open group is kept.
                    if (mPiecePBMedia != null || mPieceOut != null) {
                        LogUtil.e(TAG, "合成 frame 异常 1");
                        // 开始帧的上一组帧不完整
                        return null;
                    }
                    // The start piece's packet object becomes the container for the merged frame,
                    // so its other fields carry over to the result.
                    mPiecePBMedia = frame;
                    mPieceData = new ByteArrayOutputStream();
                    mPieceOut = new LittleEndianDataOutputStream(mPieceData);
                    mPieceOut.write(frame.PartData);
                } else if (frame.Part == 2) {
                    // A middle piece with no open group is dropped.
                    if (mPiecePBMedia == null || mPieceOut == null) {
                        LogUtil.e(TAG, "合成 frame 异常 2");
                        return null;
                    }
                    mPieceOut.write(frame.PartData);
                } else if (frame.Part == 3) {
                    if (mPiecePBMedia == null || mPieceOut == null) {
                        LogUtil.e(TAG, "合成 frame 异常 3");
                        // 结束帧没有对应的开始帧
                        return null;
                    }
                    mPieceOut.write(frame.PartData);
                    // The pieces are joined in arrival order before parsing; e.g. pieces of 1000,
                    // 1000 and 500 bytes give a 2500-byte buffer.
                    mPiecePBMedia.Frame = MediaFrame.create(mPieceData.toByteArray());
                    // Clearing Part and PartData makes the result look like an unsplit packet to
                    // the play loop.
                    mPiecePBMedia.Part = 0;
                    mPiecePBMedia.PartData = null;
                    frame = mPiecePBMedia;

                    // The state is reset before the size check, so a bad merged frame does not
                    // block the next group.
                    mPieceOut.close();
                    mPiecePBMedia = null;
                    mPieceOut = null;
                    mPieceData = null;
                    // The size the frame declares must equal the data it carries, otherwise the
                    // frame is dropped.
                    if (frame.Frame.size != frame.Frame.data.length) {
                        LogUtil.e(TAG, "合成 frame 异常 4");
                        // 合成的帧长度不对
                        return null;
                    }
                    return frame;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reached after a start or middle piece, for any Part value other than 1 to 3, and
            // after an IOException.
            return null;
        }
        return frame;
    }
}
