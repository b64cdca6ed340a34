/*
 * Encodes camera preview frames with x264 on a background thread and sends the results as
 * MediaFrames through the inherited callback. The CameraView listener drives it: onCameraOpen
 * stores the config and builds the encoder, scaler and thread, while onYUVCallback only stores the
 * newest frame in one volatile field, so frames that arrive between polls overwrite each other.
 * The encode thread polls that field, converts the frame with FFScale, encodes it, and emits a
 * clear-buffer command and, on the first key frame, a RESET_CODEC command before the frames. reset
 * and release end the thread before they free the native objects it reads.
 */
package com.solrelio.zong.codec.video;

import SolbeMex.Codec.FFCodec.FFScale;
import SolbeMex.X264Native;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import com.solrelio.zong.codec.FrameCommandType;
import com.solrelio.zong.codec.MediaFrame;
import com.solrelio.zong.codec.OnFrameCallback;

import java.io.ByteArrayOutputStream;

public class CameraRecorder extends VideoRecorder {
    /**
     * Polls mYUVData; initEncoder replaces it, and stopEncodeThread nulls it.
     */
    private EncodeThread mEncodeThread;
    /**
     * Volatile because the camera callback writes it and the encode thread reads it; it holds one
     * frame only, the latest.
     */
    private volatile byte[] mYUVData;
    private X264Native mX264;
    /**
     * These three one-shot flags are cleared in initEncoder, so each new encoder sends its own
     * commands again.
     */
    private boolean mSpsPpsInit;
    private CameraView mCameraView;
    private FFScale mFFScale;
    private boolean mFirstFrame;
    private boolean mClearBuffer;

    public CameraRecorder(CameraView cameraView, VideoConfig videoConfig, OnFrameCallback onFrameCallback) {
        super(videoConfig, onFrameCallback);
        this.mCameraView = cameraView;
        // The field initializer runs before this constructor body, so mCameraListener is already
        // set here; no encoder exists until the camera reports it is open.
        mCameraView.setCameraListener(mCameraListener);
    }

    private void initEncoder(VideoConfig config) {
        // The old thread is ended before its encoder and scaler are freed, and a new thread is
        // started once the new ones are built.
        stopEncodeThread();
        if (mX264 != null) {
            mX264.release();
        }
        if (mFFScale != null) {
            mFFScale.release();
        }
        mSpsPpsInit = false;
        mClearBuffer = false;
        mFirstFrame = false;
        // Integer division drops the remainder: a bitrate of 1,500,999 is passed as 1500.
        X264Native.X264Params params = new X264Native.X264Params(config.width, config.height,
                config.fps, config.bitrate / 1000);
        params.threads = 4;
        params.profile = 2;
        mX264 = new X264Native(params);
        // Init is called before the thread starts, so the thread never encodes with an
        // uninitialised encoder.
        mX264.Init();
        // Input and output width and height are the same, so the scaler only changes the pixel
        // layout, not the size.
        mFFScale = new FFScale(config.width,
                config.height,
                26,
                12,
                config.width,
                config.height,
                0,
                12);
        // The thread is started last, so its null checks find the new encoder and scaler already
        // built.
        mEncodeThread = new EncodeThread();
        mEncodeThread.start();
    }

    /**
     * Ends the encode thread and waits for it, so that nothing uses the encoder or scaler it reads.
     */
    private void stopEncodeThread() {
        if (mEncodeThread != null) {
            mEncodeThread.mIsReleased = true;
            try {
                mEncodeThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mEncodeThread = null;
        }
    }

    @Override
    public void reset(VideoConfig config) {
        // The encode thread is ended before the frame is cleared and the scaler is freed, so it
        // never reads either as null after its check. While mFFScale is null,
        // onYUVCallback skips frames until initEncoder builds a new scaler and thread.
        mIsRecording = false;
        stopEncodeThread();
        mYUVData = null;
        if (mFFScale != null) {
            mFFScale.release();
            mFFScale = null;
        }
        mCameraView.setConfig(config);
        mIsRecording = true;
    }

    @Override
    public void start() {
        mIsRecording = true;
        mCameraView.setConfig(mVideoConfig);
    }

    @Override
    public void release() {
        // The thread is joined first so it cannot be inside Encode or ColorTransform when they are
        // released.
        stopEncodeThread();
        mIsRecording = false;
        if (mX264 != null) {
            mX264.release();
            mX264 = null;
        }
        if (mFFScale != null) {
            mFFScale.release();
            mFFScale = null;
        }
    }

    @Override
    public void getThumbnail(ThumbnailCallback callback) {
        // A local copy, so reset can null the field while this frame is still being converted.
        byte[] data = mYUVData;
        if (data != null && mVideoConfig != null) {
            //输出图像格式
            YuvImage image = new YuvImage(data, ImageFormat.NV21, mVideoConfig.width, mVideoConfig.height, null);
            // 将NV21 格式图片，以质量100压缩成Jpeg，并得到JPEG数据流
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            image.compressToJpeg(new Rect(0, 0, image.getWidth(), image.getHeight()), 100, stream);
            byte[] bytes = stream.toByteArray();
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0 , bytes.length);
            // Height is fixed at 100 and width keeps the aspect ratio: 1280x720 gives 1280*100/720
            // = 177.7, truncated to 177x100.
            Bitmap thumb = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * 100 * 1.0f / bitmap.getHeight()), 100, false);
            stream = new ByteArrayOutputStream();
            thumb.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            // Both bitmaps are recycled only after the thumbnail's JPEG bytes are in the stream.
            bitmap.recycle();
            thumb.recycle();
            if (callback != null) {
                callback.onThumbnailCallback(stream.toByteArray());
            }
        }
    }

    private class EncodeThread extends Thread {
        /**
         * Volatile so a flag set by stopEncodeThread on another thread ends this loop.
         */
        volatile boolean mIsReleased;

        EncodeThread() {
            setName("EncodeThread");
        }

        @Override
        public void run() {
            while (!mIsReleased) {
                // All fields are checked on each pass, since reset and release can null them at
                // any time.
                if (mIsRecording
                        && mYUVData != null
                        && mVideoConfig != null
                        && mFFScale != null
                        && mX264 != null) {
                    long start = System.currentTimeMillis();

                    // Read once so conversion and encoding use the same frame even if the callback
                    // stores a newer one meanwhile.
                    byte[] yuv = mYUVData;
                    byte[] yuv420sp = mFFScale.ColorTransform(yuv);
                    byte[] nal = mX264.Encode(yuv420sp);
                    // A null or empty result sends nothing on this pass; pacing still applies.
                    if (nal != null && nal.length > 0) {
                        if (!mClearBuffer) {
                            mClearBuffer = true;
                            // Sent once per encoder, before the first frame it produces.
                            callback(MediaFrame.createCommandFrame(false, FrameCommandType.CLEAR_VIDEO_TRANSPORT_BUFFER, null));
                        }
                        MediaFrame frame;
                        if (mX264.IsKeyFrame()) {
                            frame = MediaFrame.createVideoKeyFrame(mVideoConfig, System.currentTimeMillis(), nal);
                            if (!mFirstFrame) {
                                mFirstFrame = true;
                                // The first key frame has ex set to 0 and is wrapped in a
                                // RESET_CODEC command, which is sent before the frame itself.
                                frame.ex = 0;
                                MediaFrame initFrame = MediaFrame.createCommandFrame(false, FrameCommandType.RESET_CODEC, frame);
                                callback(initFrame);
                            }
                            if (!mSpsPpsInit) {
                                // SPS and PPS lengths are taken from the first key frame; the
                                // casts to byte keep only the low 8 bits of each length.
                                byte[][] spsPps = MediaFrame.getSPSPPS(nal);
                                mVideoConfig.spsLen = (byte) spsPps[0].length;
                                mVideoConfig.ppsLen = (byte) spsPps[1].length;
                                mSpsPpsInit = true;
                            }
                        } else {
                            frame = MediaFrame.createVideoFrame(mVideoConfig, System.currentTimeMillis(), nal);
                        }
                        callback(frame);
                    }

                    long end = System.currentTimeMillis();
                    // Paces to the frame rate: at 25 fps the budget is 40 ms, so an encode taking
                    // 15 ms sleeps 25 ms; an encode over budget does not sleep.
                    long sleep = (1000 / mVideoConfig.fps) - (end - start);
                    if (sleep > 0) {
                        try {
                            Thread.sleep(sleep);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    try {
                        // While not ready, it checks again every 50 ms.
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private final CameraView.CameraListener mCameraListener = new CameraView.CameraListener() {
        @Override
        public void onCameraOpen(VideoConfig config) {
            mVideoConfig = config;
            initEncoder(mVideoConfig);
        }

        @Override
        public void onYUVCallback(byte[] data, VideoConfig config) {
            // A frame is kept only while recording and only if its config equals the current one,
            // so the buffer always matches the size the scaler and encoder were built for.
            if (mIsRecording && mVideoConfig != null && mVideoConfig.equals(config)
                    && mFFScale != null && mX264 != null) {
                mYUVData = data;
            }
        }
    };

}
