/*
 * Captures the screen through a MediaProjection virtual display that renders into the input
 * surface of a MediaCodec H.264 encoder, and sends the output as MediaFrames. init builds the
 * format, encoder and display; start starts the codec and a thread that drains its output; release
 * stops that thread, then the codec and display; reset runs all three with a new config. The
 * thread keeps the first output buffer as SPS/PPS and puts it in front of each key frame, and
 * before the first frame it emits RESET_CODEC and clear-buffer commands. getThumbnail uses its own
 * short-lived display and ImageReader.
 */
package com.solrelio.zong.codec.video;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.Surface;

import com.qiao.util.LogUtil;
import com.qiao.util.TextUtil;
import com.qiao.util.ToastUtil;
import com.solrelio.zong.codec.FrameCommandType;
import com.solrelio.zong.codec.MediaFrame;
import com.solrelio.zong.codec.OnFrameCallback;
import com.solrelio.zong.global.App;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class ScreenRecorder extends VideoRecorder {
    private static final String TAG = "ScreenRecorder";

    /**
     * Reused for each dequeue; only the encode thread uses it.
     */
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();

    private MediaCodec mEncoder;
    private VirtualDisplay mVirtualDisplay;
    private MediaProjection mMediaProjection;
    private static final String MIME_TYPE = "video/avc"; // H.264 Advanced Video
    /**
     * In microseconds, so 10 ms.
     */
    private static final int TIMEOUT_US = 10000;
    private boolean mFirstFrame;
    private boolean mClearBuffer;
    private Thread mEncodeThread;

    public ScreenRecorder(MediaProjection mediaProjection, VideoConfig config, OnFrameCallback onFrameCallback) {
        super(config, onFrameCallback);
        this.mMediaProjection = mediaProjection;
        // If no AVC encoder exists or setup throws, mEncoder stays null and start does nothing.
        init();
    }

    private void init() {
        // On no match a toast is shown and mEncoder is left null.
        if (!avcCodecSupported()) {
            ToastUtil.showToast("不支持硬件编码");
            return;
        }
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, mVideoConfig.width, mVideoConfig.height);
        // Surface input: frames come from the virtual display, not from queued byte buffers.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // bitrate
        format.setInteger(MediaFormat.KEY_BIT_RATE, mVideoConfig.bitrate);
        // frame rate
        format.setInteger(MediaFormat.KEY_FRAME_RATE, mVideoConfig.fps);
        // iFrame interval
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);

        // A key-frame interval of 1 asks MediaCodec for a key frame every second.
        try {
            mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
            mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // MediaCodec requires createInputSurface to be called after configure and before
            // start.
            Surface surface = mEncoder.createInputSurface();
            // The display is the encoder's size, with density 1, and draws straight into the
            // encoder's surface.
            mVirtualDisplay = mMediaProjection.createVirtualDisplay("screen_record",
                    mVideoConfig.width,
                    mVideoConfig.height,
                    1,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
                    surface,
                    null,
                    null);
        } catch (Exception e) {
            e.printStackTrace();
            // An encoder that failed to set up is not started.
            if (mEncoder != null) {
                mEncoder.release();
                mEncoder = null;
            }
        }
    }

    @Override
    public void start() {
        // Without an encoder (none on the device, or init failed) there is nothing to start.
        if (mEncoder == null) {
            return;
        }
        mIsRecording = true;
        mEncoder.start();
        // A new Runnable each start, so after reset its stored SPS/PPS starts out null.
        mEncodeThread = new Thread(new EncodeThread(), "EncodeThread");
        mEncodeThread.start();

    }

    @Override
    public void release() {
        // Clearing the flag ends the output loop, which is waited for before the encoder is
        // stopped. stop() comes before release(), as MediaCodec requires.
        mIsRecording = false;
        if (mEncodeThread != null) {
            try {
                mEncodeThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mEncodeThread = null;
        }
        if (mEncoder != null) {
            mEncoder.stop();
            mEncoder.release();
            mEncoder = null;
        }
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
        }
    }

    @Override
    public void reset(VideoConfig config) {
        // The new EncodeThread starts with no SPS/PPS, so the new encoder's first output is read
        // as SPS/PPS again, and the new stream sends its own RESET_CODEC and clear commands.
        release();
        mFirstFrame = false;
        mClearBuffer = false;
        mVideoConfig = config;
        init();
        start();
    }

    @Override
    public void getThumbnail(ThumbnailCallback callback) {
        // Without a projection or config there is nothing to capture.
        if (mMediaProjection == null || mVideoConfig == null) {
            return;
        }
        // creating imageReader to fetch the image using surface
        final ImageReader imageReader = ImageReader.newInstance(mVideoConfig.width, mVideoConfig.height,  PixelFormat.RGBA_8888, 1);
        // creating a virtual screen by passing image reader surface
        final VirtualDisplay virtualDisplay = mMediaProjection.createVirtualDisplay("screen_record",
                mVideoConfig.width,
                mVideoConfig.height,
                1,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
                imageReader.getSurface(),
                null,
                null);
        // Reads a second display rendered into a one-image ImageReader, 500 ms later. If no image
        // has arrived by then, the callback is not called. The display and reader are released
        // either way.
        App.postDelay(()-> {
            // assign imageReader to an Image
            Image image = imageReader.acquireLatestImage();
            if (image == null) {
                virtualDisplay.release();
                imageReader.close();
                return;
            }
            Image.Plane[] planes = image.getPlanes();
            if (planes == null) {
                return;
            }
            final int width = image.getWidth();
            final int height = image.getHeight();
            final ByteBuffer buffer = planes[0].getBuffer();
            int pixelStride = planes[0].getPixelStride();
            int rowStride = planes[0].getRowStride();
            // Bytes of padding at the end of each row: width 720, pixelStride 4 and rowStride 2944
            // give 2944 - 2880 = 64.
            int rowPadding = rowStride - pixelStride * width;

            //create bitmap and fill with screen contents
            Bitmap bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(buffer);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);
            // Width is fixed at 100 and height keeps the aspect ratio: 720x1280 gives 1280*100/720
            // = 177.7, truncated to 100x177.
            Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 100, (int) (bitmap.getHeight() * 100 * 1.0f / bitmap.getWidth()), false);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            thumb.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            if (callback != null) {
                callback.onThumbnailCallback(stream.toByteArray());
            }

            bitmap.recycle();
            thumb.recycle();
            image.close();
            virtualDisplay.release();
            imageReader.close();
        }, 500);
    }

    /**
     * @return true:支持硬件编码
     */
    private boolean avcCodecSupported() {
        // Any encoder listing video/avc counts, compared case-insensitively.
        MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
        MediaCodecInfo[] codecInfos = mediaCodecList.getCodecInfos();
        for (MediaCodecInfo codecInfo : codecInfos) {
            if (codecInfo.isEncoder()) {
                String[] supportedTypes = codecInfo.getSupportedTypes();
                for (String supportedType : supportedTypes) {
                    if (TextUtil.equalsIgnoreCase(supportedType, MIME_TYPE)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private class EncodeThread implements Runnable {
        /**
         * Holds the first output buffer; null until the codec produces output.
         */
        private byte[] mSpsPps;

        @Override
        public void run() {
            try {
                while (mIsRecording) {
                    // Waits up to 10 ms for output. If there is none, it asks again.
                    int outputBufferIndex = mEncoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT_US);
                    // Format changes and timeouts are ignored; the loop runs while mIsRecording is
                    // true.
                    if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    } else if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    } else if (outputBufferIndex >= 0) {
                        ByteBuffer outputBuffer = mEncoder.getOutputBuffer(outputBufferIndex);
                        if (outputBuffer != null) {
                            // The first output buffer is taken as SPS/PPS, not as a frame.
                            if (mSpsPps == null) {
                                mSpsPps = new byte[outputBuffer.limit()];
                                outputBuffer.get(mSpsPps, 0, outputBuffer.limit());
                                // With 30 bytes of data, tmp has 36; index 33 is set to 1 and
                                // indexes 30 to 32 stay 0, giving a 00 00 00 01 start code after
                                // the copied bytes.
                                byte[] tmp = new byte[mSpsPps.length + 6];
                                tmp[mSpsPps.length - 1 + 4] = 0x1;// 在末尾追加起始码，便于分割最后一个NAL
                                // The copy only fills indexes below the data length, so the start
                                // code set above stays in place.
                                System.arraycopy(mSpsPps, 0, tmp, 0, mSpsPps.length);
                                byte[][] spsPps = MediaFrame.getSPSPPS(tmp);
                                mVideoConfig.spsLen = (byte) spsPps[0].length;
                                mVideoConfig.ppsLen = (byte) spsPps[1].length;
                                // The config buffer goes back to the codec without being sent.
                                mEncoder.releaseOutputBuffer(outputBufferIndex, false);

                            } else {
                                // Expects a 4-byte start code, so byte 4 is the NAL header; H.264
                                // NAL type 5 is an IDR slice.
                                boolean isKeyFrame = (outputBuffer.get(4) & 0x0F) == 5;
                                MediaFrame inputFrame;
                                if (isKeyFrame) {
                                    // Key frames carry SPS/PPS in front: 30 config bytes plus a
                                    // 5000-byte frame make 5030 bytes.
                                    byte[] data = new byte[outputBuffer.limit() + mSpsPps.length];
                                    // The frame bytes go after the SPS/PPS, which is copied into
                                    // the front next.
                                    outputBuffer.get(data, mSpsPps.length, outputBuffer.limit());
                                    System.arraycopy(mSpsPps, 0, data, 0, mSpsPps.length);
                                    inputFrame = MediaFrame.createVideoKeyFrame(mVideoConfig, System.currentTimeMillis(), data);
                                } else {
                                    byte[] data = new byte[outputBuffer.limit()];
                                    outputBuffer.get(data, 0, outputBuffer.limit());
                                    inputFrame = MediaFrame.createVideoFrame(mVideoConfig, System.currentTimeMillis(), data);
                                }
                                // Before the first frame with frameType 1, a key frame with null
                                // data and ex set to the RESET_CODEC id is sent, and the real
                                // frame's ex is set to 0.
                                if (!mFirstFrame && inputFrame.frameType == 1) {
                                    MediaFrame initFrame = MediaFrame.createVideoKeyFrame(mVideoConfig, System.currentTimeMillis(), null);
                                    initFrame.ex = FrameCommandType.RESET_CODEC.id;
                                    callback(initFrame);
                                    inputFrame.ex = 0;
                                    mFirstFrame = true;
                                }
                                if (!mClearBuffer) {
                                    MediaFrame cleanFrame = MediaFrame.createCommandFrame(false, FrameCommandType.CLEAR_VIDEO_TRANSPORT_BUFFER);
                                    callback(cleanFrame);
                                    mClearBuffer = true;
                                }
                                callback(inputFrame);
                                // The buffer is returned to the codec only after its bytes are
                                // copied out.
                                mEncoder.releaseOutputBuffer(outputBufferIndex, false);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception ends the loop, and so the thread, after it is logged.
                e.printStackTrace();
                LogUtil.e(TAG, e);
            }
        }
    }
}
