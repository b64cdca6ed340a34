// Stands in for libx264_android, the native side of SolbeMex.X264Native (a Robolectric shadow). There
// is no encoder here: it hands out encoder handles and accepts frames, producing no output.
package stubs;

import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import SolbeMex.X264Native;

/**
 * Handles count up from 1, one per New; Init, Release, IsKeyFrame and Encode ignore them.
 */
@Implements(X264Native.class)
public class ShadowX264Native {
    private static final AtomicInteger sNextHandle = new AtomicInteger(1);

    /** Skips System.loadLibrary. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static int New(byte[] ps) {
        return sNextHandle.getAndIncrement();
    }

    @Implementation
    protected boolean Init(int obj) {
        return true;
    }

    /** Nothing has been encoded, so no key frame either. */
    @Implementation
    protected boolean IsKeyFrame(int obj) {
        return false;
    }

    @Implementation
    protected boolean Release(int obj) {
        return true;
    }

    /** No output: 0 bytes written. */
    @Implementation
    protected int Encode(int obj, byte[] buf, int vlen, byte[] out) {
        return 0;
    }
}
