// Stands in for libmediacore-jni, the native side of org.dorradex.core.JMediaEngineImpl (a Robolectric
// shadow). There is no camera, codec or player here: the engine keeps the settings it is given and
// reports its stream opening and closing to the event object, as the engine does, but captures,
// sends and draws nothing.
package stubs;

import java.util.concurrent.atomic.AtomicLong;

import org.dorradex.core.JMediaEngineEvent;
import org.dorradex.core.JMediaEngineImpl;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.webrtc.VideoCapturer;

@Implements(JMediaEngineImpl.class)
public class ShadowJMediaEngineImpl {
    private static final AtomicLong sNextId = new AtomicLong(1);

    private JMediaEngineEvent mEvent;
    public boolean mStreaming;
    public boolean mAudioMuted;
    public int mVideoMode;
    public int[] mVideoSettings;
    public int[] mAudioSettings;

    /** JMediaEngineImpl has no loader of its own; nothing to skip. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected long nativeCreate(Object objEvent) {
        mEvent = (JMediaEngineEvent) objEvent;
        return sNextId.getAndIncrement();
    }

    @Implementation
    protected void nativeDestroy() {
        nativeStopStream();
        mEvent = null;
    }

    @Implementation
    protected void nativeSetVideoCapturer(VideoCapturer capturer, long renderPointer) {
    }

    @Implementation
    protected void nativeStartStream(int mediatype, long renderPointer) {
        mStreaming = true;
        // OnStreamOK fires at once on the calling thread on every start, even when already
        // streaming; mediatype and renderPointer are ignored.
        if (mEvent != null) mEvent.OnStreamOK();
    }

    @Implementation
    protected void nativeStopStream() {
        if (!mStreaming) return;
        mStreaming = false;
        if (mEvent != null) mEvent.OnStreamClosed();
    }

    @Implementation
    protected void nativeSetSendDataPointer(long dataPointer, int mediatype) {
    }

    @Implementation
    protected long nativeGetReceiveDataPointer() {
        // No receive buffer: 0 instead of a native pointer.
        return 0;
    }

    @Implementation
    protected void nativeSetVideoMode(int mode) {
        mVideoMode = mode;
    }

    @Implementation
    protected void nativeSetAudioSettings(int samplerate, int channels, int bitspersample) {
        mAudioSettings = new int[]{samplerate, channels, bitspersample};
    }

    @Implementation
    protected void nativeSetVideoSettings(int width, int height, int framerate, int bitrate) {
        mVideoSettings = new int[]{width, height, framerate, bitrate};
    }

    @Implementation
    protected void nativeSetAudioEnable(boolean enable) {
    }

    @Implementation
    protected void nativeSetAudioMutedEnable(boolean enable) {
        mAudioMuted = enable;
    }

    @Implementation
    protected void nativeSetAecEnable(boolean enable) {
    }

    @Implementation
    protected void nativeSetVideoEnable(boolean enable) {
    }

    @Implementation
    protected void nativeSetEncodeMode(int mode) {
    }

    /** No Logitech C930e camera here. */
    @Implementation
    protected boolean nativeIsLogiC930e() {
        return false;
    }

    /** No hardware H.264 encoder here. */
    @Implementation
    protected boolean nativeIsH264HwSupported() {
        return false;
    }

    @Implementation
    protected void nativeSetPlayoutVolume(int level) {
    }
}
