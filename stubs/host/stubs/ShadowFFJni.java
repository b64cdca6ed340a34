// Stands in for libffmpeg/libffjni's decoder, the native side of SolbeMex.Codec.FFCodec.FFJni (a
// Robolectric shadow). There is no decoder here: it hands out codec handles and accepts frames,
// producing no pictures.
package stubs;

import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import SolbeMex.Codec.FFCodec.FFJni;

@Implements(FFJni.class)
public class ShadowFFJni {
    private static final AtomicInteger sNextHandle = new AtomicInteger(1);

    /** Skips System.loadLibrary. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static void init() {
    }

    @Implementation
    protected static int codecInit(byte[] cfg, int type) {
        // Any cfg and type get the next handle; a codec init never fails here.
        return sNextHandle.getAndIncrement();
    }

    /** No picture: anything but 1. */
    @Implementation
    protected static int videoDecode1(int handle, byte[] in, byte[] out) {
        return 0;
    }
}
