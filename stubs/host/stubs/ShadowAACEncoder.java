// Stands in for libaxaac's encoder, the native side of SolbeMex.Codec.AAC.AACEncoder (a Robolectric
// shadow). There is no encoder here: it hands out encoder handles, tells the PCM bytes one AAC frame
// takes (1024 16-bit samples per channel) and accepts PCM, producing no output.
package stubs;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import SolbeMex.Codec.AAC.AACEncoder;

@Implements(AACEncoder.class)
public class ShadowAACEncoder {
    private static final AtomicLong sNextHandle = new AtomicLong(1);
    private static final Map<Long, Integer> sChannels = new ConcurrentHashMap<>();

    /** Skips System.loadLibrary. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected long initEncoder(int aot, int sample_rate, int channels, int bitrate, int transport_type) {
        // Only channels is kept, for getFrameByteCount. aot, sample_rate and bitrate change
        // nothing here, and an init never fails.
        long handle = sNextHandle.getAndIncrement();
        sChannels.put(handle, channels);
        return handle;
    }

    @Implementation
    protected void uninitEncoder(long handle) {
        sChannels.remove(handle);
    }

    /** No output yet: 0 bytes. */
    @Implementation
    protected int encode(long handle, byte[] inputArray, int insize, byte[] outArray) {
        return 0;
    }

    /** 0 for a handle that is not open. */
    @Implementation
    protected int getFrameByteCount(long handle) {
        Integer channels = sChannels.get(handle);
        return channels == null ? 0 : 1024 * 2 * channels;
    }
}
