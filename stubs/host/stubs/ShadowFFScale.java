// Stands in for libffmpeg/libffjni's scaler, the native side of SolbeMex.Codec.FFCodec.FFScale (a
// Robolectric shadow). There are no frames to convert here: it hands out scaler handles and leaves
// the output as it is, and frees nothing.
package stubs;

import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import SolbeMex.Codec.FFCodec.FFScale;

@Implements(FFScale.class)
public class ShadowFFScale {
    private static final AtomicInteger sNextHandle = new AtomicInteger(1);

    /** Skips System.loadLibrary. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static int CreateSwsScale(int inWidth, int inHeight, int inPix, int inBits, int outWidth, int outHeight, int outPix, int outBits) {
        // Sizes and pixel formats are ignored: every call returns the next handle, never an error.
        return sNextHandle.getAndIncrement();
    }

    @Implementation
    protected static int FreeSwsScale(int handle) {
        return 0;
    }

    /** Converts nothing: 0 lines written. */
    @Implementation
    protected static int SwsScale(int handle, byte[] in, int inWidth, int inHeight, int inPix, int inBits, byte[] out, int outWidth, int outHeight, int outPix, int outBits) {
        return 0;
    }
}
