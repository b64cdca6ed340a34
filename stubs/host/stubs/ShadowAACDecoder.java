// Stands in for libaxaac's decoder, the native side of SolbeMex.Codec.AAC.AACDecoder (a Robolectric
// shadow). There is no decoder here: it hands out decoder handles and accepts frames, producing no PCM.
package stubs;

import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import SolbeMex.Codec.AAC.AACDecoder;

@Implements(AACDecoder.class)
public class ShadowAACDecoder {
    private static final AtomicLong sNextHandle = new AtomicLong(1);

    /** Skips System.loadLibrary. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected long initDecoder(int transport_type) {
        // Never fails: any transport_type gets the next handle from one counter shared by all
        // decoders.
        return sNextHandle.getAndIncrement();
    }

    @Implementation
    protected void uninitDecoder(long handle) {
    }

    /** No PCM: 0 bytes. */
    @Implementation
    protected int decode(long handle, byte[] inputArray, int insize, byte[] outArray) {
        return 0;
    }
}
