/*
 * Configures one media engine for publishing, watching or calling, and connects its send buffers
 * and receive pointer to MediaCore. The settings methods and setFarSurfaceView only record the
 * stream type and views. start() builds the engine from them, together with the saved video mode,
 * default audio and the remembered camera and mute choices. Camera, mute and screen recording can
 * be changed before or during a stream. Every caller shares the single instance and its fields, so
 * the settings must be chosen again before each start() that needs different views.
 */
package SLW.Android.Media.Manager;

import android.media.projection.MediaProjection;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.qiao.util.LogUtil;
import com.solrelio.zong.codec.audio.AudioConfig;
import com.solrelio.zong.codec.video.ScreenRecorder;
import com.solrelio.zong.codec.video.VideoConfig;
import com.solrelio.zong.global.App;

import org.dorradex.core.JMediaEngineCore;
import org.dorradex.core.JMediaEngineEvent;
import org.dorradex.core.JMediaEngineImpl;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoRenderer;

import java.lang.reflect.Field;

import SLW.Android.Media.VideoMode;
import SLW.Android.MediaServerSocket.MediaCore;

/**
 * 媒体管理：按直播推流、直播收看或通话配置媒体引擎，并把引擎的收发数据接到 MediaCore 的媒体通道。
 * <p>
 * One engine lives from start() to stop(); the settings calls only choose what the next start()
 * sends and receives and where it draws. The stream type handed to StartStream is a bit set:
 * STREAM_SEND (camera and mic out through MediaCore) and STREAM_RECEIVE (MediaCore in, drawn on
 * the far view).
 */
public class JMediaManager {
    private static final String TAG = "JMediaManager";
    /**
     * The two bits combine: the call settings pass 1 | 2 = 3, which both sends and receives.
     */
    private static final int STREAM_SEND = 1;
    private static final int STREAM_RECEIVE = 2;

    /**
     * Created lazily by getInstance and never replaced, so every caller shares the fields below.
     */
    private static JMediaManager mInstance;

    /**
     * Non-null only from the end of a successful start() until stop(), and the other methods use
     * it as the "running" flag.
     */
    private JMediaEngineImpl mEngine;
    private int mStreamType;
    private SurfaceViewRenderer mNearView;
    private SurfaceViewRenderer mFarView;
    private VideoRenderer mNearRenderer;
    private VideoRenderer mFarRenderer;
    /**
     * Kept outside the engine so the camera choice survives stop() and is passed to the next
     * SetVideoCapturer; it starts false.
     */
    private boolean mFront;
    /**
     * Remembered so a mute chosen before start() is applied when the engine is created.
     */
    private boolean mAudioMuted;
    private ScreenRecorder mScreenRecorder;

    private JMediaManager() {
    }

    /**
     * Synchronized so that two threads calling at once cannot each create an instance.
     */
    public static synchronized JMediaManager getInstance() {
        if (mInstance == null) {
            mInstance = new JMediaManager();
        }
        return mInstance;
    }

    /**
     * 直播推流：采集摄像头和麦克风并发送，本地画面显示在 nearView
     */
    public JMediaManager MediaEnginePublishSettings(SurfaceViewRenderer nearView) {
        return settings(STREAM_SEND, nearView);
    }

    /**
     * 直播收看：只接收
     */
    public JMediaManager MediaEngineLiveSettings() {
        return settings(STREAM_RECEIVE, null);
    }

    /**
     * 通话：发送并接收，本地画面显示在 nearView
     */
    public JMediaManager MediaEngineCallSettings(SurfaceViewRenderer nearView) {
        return settings(STREAM_SEND | STREAM_RECEIVE, nearView);
    }

    /**
     * Clears mFarView, so setFarSurfaceView must come after the settings call, as in
     * MediaEngineCallSettings(near).setFarSurfaceView(far).start(); called the other way round,
     * the far view is lost.
     */
    private JMediaManager settings(int streamType, SurfaceViewRenderer nearView) {
        mStreamType = streamType;
        mNearView = nearView;
        mFarView = null;
        return this;
    }

    /**
     * 对方（或直播源）的画面显示在 farView
     */
    public JMediaManager setFarSurfaceView(SurfaceViewRenderer farView) {
        mFarView = farView;
        return this;
    }

    /**
     * Creates the engine and starts the stream with the saved video settings (VideoMode "mode,fps,
     * bit", bit in kbit/s) and the default audio settings. Once started, further calls do nothing
     * until stop().
     */
    public JMediaManager start() {
        // A second start() while running leaves the existing engine untouched and returns at once.
        if (mEngine != null) return this;
        // The engine is tied to whichever activity App reports last, and its events go to
        // EngineEvent.
        final JMediaEngineImpl engine = new JMediaEngineImpl(App.getLastActivity(), new EngineEvent());
        final MediaCore core = MediaCore.getInstance();
        // Parses the saved "mode,fps,bit" string: for "2,25,800", mode 2 is looked up, then 25 fps
        // and 800 kbit/s are passed. A non-numeric field throws NumberFormatException, and fewer
        // than three fields throw ArrayIndexOutOfBoundsException.
        String[] video = VideoMode.getDefault().split(",");
        VideoMode mode = VideoMode.forMode(Integer.parseInt(video[0]));
        AudioConfig audio = AudioConfig.getDefault();
        engine.SetVideoMode(mode.mode);
        engine.SetVideoSettings(mode.width, mode.height, Integer.parseInt(video[1]), Integer.parseInt(video[2]));
        // Audio is always configured as 16 bits per sample; only the rate and channel count come
        // from AudioConfig.
        engine.SetAudioSettings(audio.frequency, audio.channel, 16);
        engine.SetAudioMutedEnable(mAudioMuted);
        if ((mStreamType & STREAM_SEND) != 0) {
            // Captured audio and video are written to MediaCore's native send buffers.
            engine.SetSendDataPointer(core.nativeGetSendaudioPointer(), core.nativeGetSendvideoPointer());
            mNearRenderer = wrap(mNearView);
            // With no near view, wrap gives null and pointerOf gives 0, so capture runs without a
            // preview.
            engine.SetVideoCapturer(pointerOf(mNearRenderer), mFront);
        }
        if ((mStreamType & STREAM_RECEIVE) != 0) {
            // The engine is handed a callback that passes its own receive pointer to MediaCore, so
            // received data reaches this engine.
            engine.SetReceiveDataPointer(() -> core.nativeSetReceiveDataPointer(engine.nativeGetReceiveDataPointer()));
        }
        // Wrapped for every stream type; a publish-only stream normally has no far view, so 0 is
        // passed.
        mFarRenderer = wrap(mFarView);
        engine.StartStream(mStreamType, pointerOf(mFarRenderer));
        // Assigned only after StartStream returns, so an exception above leaves the manager not
        // running.
        mEngine = engine;
        return this;
    }

    /**
     * Stops the stream and destroys the engine; MediaCore stops handing it received data first,
     * and the renderer wrappers are freed after the engine.
     */
    public void stop() {
        // Screen recording is stopped even when no engine is running, because it is independent of
        // the stream.
        if (mScreenRecorder != null) {
            setRecordScreen(false, null);
        }
        if (mEngine == null) return;
        // Copied into locals because the fields are cleared below, before the executor task runs.
        final VideoRenderer nearRenderer = mNearRenderer;
        final VideoRenderer farRenderer = mFarRenderer;
        if ((mStreamType & STREAM_RECEIVE) != 0) {
            mEngine.SetReceiveDataPointer(() -> MediaCore.getInstance().nativeSetReceiveDataPointer(0));
        }
        mEngine.StopStream().Clear();
        JMediaEngineCore.Inst().Executor().execute(() -> {
            if (nearRenderer != null) nearRenderer.dispose();
            if (farRenderer != null) farRenderer.dispose();
        });
        mEngine = null;
        mNearRenderer = null;
        mFarRenderer = null;
    }

    public boolean isBackCamera() {
        // Before start() the answer comes from mFront, so a fresh manager reports the back camera
        // (mFront is false).
        return mEngine != null ? mEngine.isBackCamera() : !mFront;
    }

    /**
     * Before start() this only chooses the camera the next start() opens.
     */
    public void SwitchCamera() {
        // Flipped even while stopped so the next start() opens the other camera; while running,
        // the engine switches as well.
        mFront = !mFront;
        if (mEngine != null) {
            mEngine.SwitchCamera();
        }
    }

    public void SetAudioMutedEnable(boolean mute) {
        // Stored first so the choice still applies after a later stop() and start().
        mAudioMuted = mute;
        if (mEngine != null) {
            mEngine.SetAudioMutedEnable(mute);
        }
    }

    /**
     * Restarts the stream so that decoding starts over from the next key frame.
     */
    public void resetDecoder() {
        if (mEngine != null) {
            // Restarts with the same stream type and the existing far renderer; the near renderer
            // and send pointers are not set again.
            mEngine.StopStream().StartStream(mStreamType, pointerOf(mFarRenderer));
        }
    }

    /**
     * 录屏开关：开启时把屏幕编码成 H.264 经 MediaCore.screenSend 发送。
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void setRecordScreen(boolean isRecord, MediaProjection mediaProjection) {
        // Any earlier recorder is released first, so turning recording on twice replaces the old
        // one instead of running two.
        if (mScreenRecorder != null) {
            mScreenRecorder.release();
            mScreenRecorder = null;
        }
        if (isRecord) {
            // Encodes at the half-size screen configuration and forwards each encoded frame
            // straight to MediaCore.
            mScreenRecorder = new ScreenRecorder(mediaProjection, VideoConfig.getScreenConfigHalf(), frame -> {
                // Empty frames are skipped so MediaCore only gets frames with data.
                if (frame.size > 0) {
                    MediaCore.screenSend(frame.data, frame.size, frame.timestamp);
                }
            });
            mScreenRecorder.start();
        }
        // MediaCore is told the new state whether recording was turned on or off.
        MediaCore.setRecordScreen(isRecord);
    }

    /**
     * Wraps a view so native code can draw on it; null for no view.
     */
    private static VideoRenderer wrap(SurfaceViewRenderer view) {
        return view == null ? null : new VideoRenderer(view);
    }

    /**
     * The native renderer behind a wrapper (package-private in org.webrtc); 0 for none.
     */
    private static long pointerOf(VideoRenderer renderer) {
        if (renderer == null) return 0;
        try {
            // Reflection on a non-public field: if the field is missing or can't be read, the
            // ReflectiveOperationException becomes a RuntimeException, which aborts start().
            Field field = VideoRenderer.class.getDeclaredField("nativeVideoRenderer");
            field.setAccessible(true);
            return field.getLong(renderer);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The engine reports its state here; it is only logged.
     */
    private static class EngineEvent implements JMediaEngineEvent {
        @Override
        public void OnStreamOK() {
            LogUtil.d(TAG, "stream ok");
        }

        @Override
        public void OnStreamFailed(int err) {
            LogUtil.e(TAG, "stream failed: " + err);
        }

        @Override
        public void OnStreamClosed() {
            LogUtil.d(TAG, "stream closed");
        }

        @Override
        public void OnStreamReconnecting(int times) {
            LogUtil.d(TAG, "stream reconnecting: " + times);
        }

        @Override
        public void OnStreamPlayerOK() {
            LogUtil.d(TAG, "player ok");
        }

        @Override
        public void OnStreamPlayerClose(int err) {
            LogUtil.d(TAG, "player closed: " + err);
        }

        /**
         * The remaining callbacks are left empty, so the engine's cache, capture, encode and
         * status reports are dropped here.
         */
        @Override
        public void OnStreamPlayerCache(int len) {
        }

        @Override
        public void OnVideoCaptureCallback(byte[] data, int length, long timestamp, int w, int h, boolean keyframe) {
        }

        @Override
        public void OnAudioCaptureCallback(byte[] data, int length, int samplerate, int channel, int bitsPerSample, long timestamp) {
        }

        @Override
        public void OnVideoEncodeCallback(byte[] data, int length, long timestamp, int w, int h, boolean keyframe) {
        }

        @Override
        public void OnStreamStatus(int vsize, int asize) {
        }

        @Override
        public void OnStreamPlayerStatus(int aa, int vv) {
        }
    }
}
