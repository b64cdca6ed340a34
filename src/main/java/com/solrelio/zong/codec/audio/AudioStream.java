/*
 * A byte FIFO that joins writes of any size into reads of a fixed size. Each write queues its
 * array as a stream, and read(size) drains the streams in order, splitting one across reads when
 * needed. read polls every 10 ms until mLength covers the request, so both users here check
 * length() first.
 */
package com.solrelio.zong.codec.audio;

import java.io.ByteArrayInputStream;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * PCM 数据缓冲
 */
public class AudioStream {
    private final LinkedBlockingQueue<ByteArrayInputStream> mQueue = new LinkedBlockingQueue<>();

    /**
     * A partly read stream kept between reads until it is drained.
     */
    private ByteArrayInputStream mCurrent;
    private long mLength;

    public void write(byte[] b) {
        ByteArrayInputStream bas = new ByteArrayInputStream(b);
        bas.reset();
        synchronized (mQueue) {
            mLength += b.length;
            mQueue.offer(bas);
        }
    }

    public byte[] read(int size) {
        while (mLength < size) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        int length = size;
        byte[] buffer = new byte[length];
        int pos = 0;
        synchronized (mQueue) {
            while (pos < length) {
                if (mCurrent == null) {
                    mCurrent = mQueue.poll();
                }
                // Example: after writes of 320 and 320 bytes, read(500) takes all of the first and
                // 180 bytes of the second, leaving 140.
                pos += mCurrent.read(buffer, pos, length - pos);
                if (mCurrent.available() == 0) {
                    mCurrent = null;
                }
            }
            if (pos != length) {
                throw new RuntimeException("AudioStream read error.");
            }
            mLength -= length;
        }
        return buffer;
    }


    /**
     * get cached buffer length
     */
    public long length() {
        return mLength;
    }
}
