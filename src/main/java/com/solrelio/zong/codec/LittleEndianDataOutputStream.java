/*
 * Writes DataOutput values to the wrapped stream least significant byte first, the reverse of
 * DataOutputStream. Each value is split into single-byte writes that keep the low 8 bits.
 * AVCodecCfg and MediaFrame use it for their binary layouts.
 */
package com.solrelio.zong.codec;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 小端字节序的数据输出流。writeUTF 写小端的长度，其后是 {@link DataOutputStream} 的修改版 UTF-8。
 */
public class LittleEndianDataOutputStream extends FilterOutputStream implements DataOutput {

    public LittleEndianDataOutputStream(OutputStream out) {
        super(out);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        // Passes the whole range to the wrapped stream in one call; FilterOutputStream's default
        // would write it one byte at a time.
        out.write(b, off, len);
    }

    @Override
    public void writeBoolean(boolean v) throws IOException {
        out.write(v ? 1 : 0);
    }

    @Override
    public void writeByte(int v) throws IOException {
        out.write(v);
    }

    @Override
    public void writeShort(int v) throws IOException {
        // write keeps only the low 8 bits, so 0x1234 is written as 34 12.
        out.write(v);
        out.write(v >> 8);
    }

    @Override
    public void writeChar(int v) throws IOException {
        writeShort(v);
    }

    @Override
    public void writeInt(int v) throws IOException {
        out.write(v);
        out.write(v >> 8);
        out.write(v >> 16);
        out.write(v >> 24);
    }

    @Override
    public void writeLong(long v) throws IOException {
        writeInt((int) v);
        // The low word goes first, then the high word.
        writeInt((int) (v >> 32));
    }

    @Override
    public void writeFloat(float v) throws IOException {
        writeInt(Float.floatToIntBits(v));
    }

    @Override
    public void writeDouble(double v) throws IOException {
        writeLong(Double.doubleToLongBits(v));
    }

    @Override
    public void writeBytes(String s) throws IOException {
        for (int i = 0; i < s.length(); i++) {
            // Only the low byte of each char is written, so characters above 0xFF lose their high
            // byte.
            out.write(s.charAt(i));
        }
    }

    @Override
    public void writeChars(String s) throws IOException {
        for (int i = 0; i < s.length(); i++) {
            writeChar(s.charAt(i));
        }
    }

    @Override
    public void writeUTF(String s) throws IOException {
        // DataOutputStream encodes the text; its big-endian length prefix is rewritten little-endian.
        ByteArrayOutputStream utf = new ByteArrayOutputStream();
        new DataOutputStream(utf).writeUTF(s);
        byte[] bytes = utf.toByteArray();
        // Those bytes are the 2-byte big-endian length followed by the text, so the length is
        // bytes.length - 2: "ab" encodes to 4 bytes and is written as 02 00 'a' 'b'.
        // DataOutputStream throws UTFDataFormatException past 65535 encoded bytes.
        writeShort(bytes.length - 2);
        out.write(bytes, 2, bytes.length - 2);
    }
}
