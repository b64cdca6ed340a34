/*
 * A frame with a fixed 20-byte little-endian header of five ints, for raw type, key-frame flag,
 * timestamp, audio flag and payload size, followed by the payload. setBytes parses the header and
 * keeps the whole buffer, getData copies the payload out of that buffer after the header, and
 * getBytes writes only the header back.
 */
package com.solrelio.zong.codec.video;

import com.solrelio.zong.codec.LittleEndianDataInputStream;
import com.solrelio.zong.codec.LittleEndianDataOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class DFrame {
    public int nRawType;
    public int nIsKeyFrame;
    public int nTimestamp;
    public int nSize;
    public int nOffset;
    private byte[] Data;
    public byte[] DFrameData;
    public int nIsAudio;

    public static int getSize() {
        // Five 4-byte ints make 20 bytes.
        return 20;
    }

    public DFrame() {
    }

    public void setBytes(byte[] bytVal) {
        try {
            // The buffer is kept by reference; getData later reads the payload from it.
            DFrameData = bytVal;
            ByteArrayInputStream bais = new ByteArrayInputStream(DFrameData);
            LittleEndianDataInputStream dis = new LittleEndianDataInputStream(bais);

            nRawType = dis.readInt();
            nIsKeyFrame = dis.readInt();
            nTimestamp = dis.readInt();
            // In the bytes, the audio flag comes before the size, not in field declaration order.
            nIsAudio = dis.readInt();
            nSize = dis.readInt();
            nOffset = getSize();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public byte[] getBytes() {
        // Stays null if writing fails.
        byte[] bytValue = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            LittleEndianDataOutputStream dos = new LittleEndianDataOutputStream(baos);

            dos.writeInt(nRawType);
            dos.writeInt(nIsKeyFrame);
            dos.writeInt(nTimestamp);
            dos.writeInt(nIsAudio);
            dos.writeInt(nSize);
            // Only the 20 header bytes; the payload is not written.
            bytValue = baos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bytValue;
    }

    public byte[] getData() {
        // Copied on the first call and returned again on later calls.
        if (Data == null) {
            Data = new byte[nSize];
            // DFrameData needs at least 20 + nSize bytes: nSize 100 needs 120.
            System.arraycopy(DFrameData, getSize(), Data, 0, Data.length);
        }
        return Data;
    }

}
