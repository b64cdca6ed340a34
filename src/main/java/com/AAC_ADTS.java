/*
 * Models one AAC audio frame with a 7-byte ADTS header, keeping each header field in its own
 * member and the payload in AACData. SetHead unpacks header bytes into the fields, GetHead packs
 * the fields back, and getFrameData joins the rebuilt header with the payload. Frames are built
 * from raw header plus data, from profile, rate and channels, or by reading one frame from a
 * stream, where the parsed Frame_Length decides how many payload bytes follow.
 */
package com;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

//AAC结构 ADTS
public class AAC_ADTS {
    public int Syncword;
    public byte MPEG_version;
    public byte Layer;
    public byte Protection;
    public byte Profile;
    public byte MPEG_4_Sampling_Frequency_Index;
    public byte Private_Stream;
    public byte MPEG_4_Channel_Configuration;
    public byte Originality;
    public byte Home;
    public byte Copyrighted_Stream;
    public byte Copyrighted_Start;
    public short Frame_Length;
    public short Buffer_Fullness;
    public byte Number_of_AAC_Frames;
    public byte[] CRC;

    /**
     * Starts empty so getFrameData works even when no payload was given.
     */
    public byte[] AACData = new byte[0];

    public int SSBFrequency;
    public int SSBChannel;
    public boolean ISSBR;


    public AAC_ADTS(byte[] head, byte[] data) {
        AACData = data;
        SetHead(head);
        // Overrides whatever length the supplied header held, so the length always matches this
        // payload plus the 7 header bytes.
        Frame_Length = (short) (7 + data.length);
    }

    public AAC_ADTS(byte Profile, int MPEG_4_Sampling_Frequency_Index, byte MPEG_4_Channel_Configuration, byte[] data) {
        // Delegates to the three-int constructor for the base header, then sets the fields and the
        // length for this payload.
        this(Profile, MPEG_4_Sampling_Frequency_Index, MPEG_4_Channel_Configuration);
        this.Profile = Profile;
        final List<Integer> MPEG4FREQ = Arrays.asList(96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000);
        // Stores the position of the rate in the list, e.g. 44100 gives 4; a rate not in the list
        // gives -1.
        this.MPEG_4_Sampling_Frequency_Index = (byte) MPEG4FREQ.indexOf(MPEG_4_Sampling_Frequency_Index);
        this.MPEG_4_Channel_Configuration = MPEG_4_Channel_Configuration;
        AACData = data;
        Frame_Length = (short) (7 + data.length);
    }

    public AAC_ADTS(InputStream in) {
        DataInputStream stream = new DataInputStream(in);
        try {
            byte[] head = new byte[7];
            stream.readFully(head);
            SetHead(head);
            // Frame_Length counts the header, so only the remainder is read; a length below 7
            // throws NegativeArraySizeException, which the catch wraps like a read error.
            byte[] pce = new byte[Frame_Length - 7];
            stream.readFully(pce);
            AACData = pce;
        } catch (Exception e) {
            // A read failure (end of stream or a short frame) is printed and thrown.
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * The header is re-encoded from the fields, so Frame_Length must equal 7 plus AACData.length
     * for the output to be a valid frame.
     */
    public final byte[] getFrameData() {
        byte[] head = GetHead();
        byte[] results = new byte[head.length + AACData.length];
        System.arraycopy(head, 0, results, 0, head.length);
        System.arraycopy(AACData, 0, results, head.length, AACData.length);
        return results;
    }

    public AAC_ADTS(int aacProfile, int sampleRate, int channelConfig) {
        byte[] adts = {(byte) 0xff, (byte) 0xf1, 0x4C, (byte) 0x80, 0x34, (byte) 0xff, (byte) 0xfc};
        SetHead(adts);
        // A bare header with no payload yet, so the length is just the header size.
        this.Frame_Length = 7;
        final List<Integer> MPEG4FREQ = Arrays.asList(96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000);

        this.Profile = (byte) aacProfile;
        this.MPEG_4_Sampling_Frequency_Index = (byte) MPEG4FREQ.indexOf(sampleRate);
        this.MPEG_4_Channel_Configuration = (byte) channelConfig;

    }

    public int GetFrequency() {
        final List<Integer> MPEG4FREQ = Arrays.asList(96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000);
        // Maps the stored index back to a rate, e.g. 4 gives 44100; an index outside 0 to 11
        // throws.
        return MPEG4FREQ.get(MPEG_4_Sampling_Frequency_Index);
    }

    public final void SetHead(byte[] adts) {
        Syncword = ((adts[0] & 0xff) << 4) | ((adts[1] & 0xff) >> 4);
        MPEG_version = (byte)((adts[1] >> 3) & 0x01);
        Layer = (byte)((adts[1] >> 1) & 0x03);
        Protection = (byte)(adts[1] & 0x01);
        Profile = (byte)((adts[2] >> 6) & 0x03);
        MPEG_4_Sampling_Frequency_Index = (byte)((adts[2] >> 2) & 0x0f);
        Private_Stream = (byte)((adts[2] >> 1) & 0x01);

        // The 3-bit channel count straddles two bytes: the top bit is the lowest bit of byte 2 and
        // the other two are the top bits of byte 3.
        MPEG_4_Channel_Configuration = (byte)((((adts[2] & 0x01) << 2) | ((adts[3] >> 6) & 0x03)));

        Originality = (byte)((adts[3] >> 5) & 0x01);
        Home = (byte)((adts[3] >> 4) & 0x01);
        Copyrighted_Stream = (byte)((adts[3] >> 3) & 0x01);
        Copyrighted_Start = (byte)((adts[3] >> 2) & 0x01);


        // Gathers 2+8+3 bits across bytes 3 to 5; e.g. byte 3 low bits 0, byte 4 = 0x01 and byte 5
        // = 0x20 give (1 << 3) | 1 = 9.
        Frame_Length = (short)(((adts[3] & 0x03) << 11) | ((adts[4] & 0xff) << 3) | ((adts[5] >> 5) & 0x07)); //13bit

        // Masking after the shift removes the sign bits a negative byte would bring in.
        Buffer_Fullness = (short)(((adts[5] & 0x1F) << 6) | (adts[6] >> 2) & 0x3F); //11bit
        Number_of_AAC_Frames = (byte)(adts[6] & 0x03);
    }

    public final byte[] GetHead() {
        byte[] adts = new byte[7];

        // The 12-bit sync word is split, its high 8 bits filling byte 0 and its low 4 the top of
        // byte 1.
        adts[0] = (byte)(Syncword >> 4);
        adts[1] = (byte)(((Syncword & 0x0f) << 4) | (MPEG_version << 3) | (Layer << 1) | Protection);
        adts[2] = (byte)((Profile << 6) | (MPEG_4_Sampling_Frequency_Index << 2) | (Private_Stream << 1) |
                ((MPEG_4_Channel_Configuration >> 2) & 0x01));
        adts[3] = (byte)(((MPEG_4_Channel_Configuration & 0x03) << 6) | (Originality << 5) | (Home << 4) |
                (Copyrighted_Stream << 3) | (Copyrighted_Start << 2) | ((Frame_Length >> 11) & 0x03));
        adts[4] = (byte)((Frame_Length >> 3) & 0xff);
        adts[5] = (byte)(((Frame_Length & 0x07) << 5) | ((Buffer_Fullness >> 6) & 0x1f));
        adts[6] = (byte)(((Buffer_Fullness & 0x3f) << 2) | (Number_of_AAC_Frames));
        return adts;
    }

    /**
     * Needs at least two bytes in adts.
     */
    public static boolean IsAACADTS(byte[] adts) {
        // 12 位同步字 0xFFF
        return ((adts[0] & 0xff) << 4 | (adts[1] & 0xff) >> 4) == 0xFFF;
    }
}
