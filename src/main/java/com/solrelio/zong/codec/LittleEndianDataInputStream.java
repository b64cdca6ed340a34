/*
 * Reads DataInput values from the wrapped stream least significant byte first. Every multi-byte
 * value is assembled from readUnsignedByte, so a stream that ends partway through a value throws
 * EOFException. MediaFrame.create uses it to parse frame headers.
 */
package com.solrelio.zong.codec;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 小端字节序的数据输入流。readUTF 读小端的长度，其后是修改版 UTF-8；readLine 同 {@link DataInputStream}。
 */
public class LittleEndianDataInputStream extends FilterInputStream implements DataInput {

    public LittleEndianDataInputStream(InputStream in) {
        super(in);
    }

    /**
     * 读取固定长度的字节数据。
     */
    public byte[] readFully(int len) throws IOException {
        byte[] b = new byte[len];
        readFully(b);
        return b;
    }

    @Override
    public void readFully(byte[] b) throws IOException {
        readFully(b, 0, b.length);
    }

    @Override
    public void readFully(byte[] b, int off, int len) throws IOException {
        while (len > 0) {
            // A read may return fewer bytes than asked for, so the loop runs until len bytes have
            // arrived.
            int n = in.read(b, off, len);
            if (n < 0) throw new EOFException();
            off += n;
            len -= n;
        }
    }

    @Override
    public int skipBytes(int n) throws IOException {
        // May skip fewer than n bytes, as InputStream.skip allows; the count actually skipped is
        // returned.
        return (int) in.skip(n);
    }

    @Override
    public boolean readBoolean() throws IOException {
        return readUnsignedByte() != 0;
    }

    @Override
    public byte readByte() throws IOException {
        return (byte) readUnsignedByte();
    }

    @Override
    public int readUnsignedByte() throws IOException {
        int b = in.read();
        if (b < 0) throw new EOFException();
        return b;
    }

    @Override
    public short readShort() throws IOException {
        return (short) readUnsignedShort();
    }

    @Override
    public int readUnsignedShort() throws IOException {
        int b0 = readUnsignedByte();
        // The first byte is the low one: 0x34 then 0x12 give 0x1234.
        return (readUnsignedByte() << 8) | b0;
    }

    @Override
    public char readChar() throws IOException {
        return (char) readUnsignedShort();
    }

    @Override
    public int readInt() throws IOException {
        int b0 = readUnsignedByte();
        int b1 = readUnsignedByte();
        int b2 = readUnsignedByte();
        // Bytes 01 00 00 00 give 1, and 00 00 00 80 give Integer.MIN_VALUE.
        return (readUnsignedByte() << 24) | (b2 << 16) | (b1 << 8) | b0;
    }

    @Override
    public long readLong() throws IOException {
        // The mask keeps a negative low half from sign-filling the top 32 bits; a low int of -1
        // must add only 0xFFFFFFFF.
        long low = readInt() & 0xFFFFFFFFL;
        return ((long) readInt() << 32) | low;
    }

    @Override
    public float readFloat() throws IOException {
        return Float.intBitsToFloat(readInt());
    }

    @Override
    public double readDouble() throws IOException {
        return Double.longBitsToDouble(readLong());
    }

    @SuppressWarnings("deprecation")
    @Override
    public String readLine() throws IOException {
        return new DataInputStream(in).readLine();
    }

    @Override
    public String readUTF() throws IOException {
        // The static readUTF reads the length through this class's readUnsignedShort, which is how
        // the length comes out little-endian.
        return DataInputStream.readUTF(this);
    }
}
