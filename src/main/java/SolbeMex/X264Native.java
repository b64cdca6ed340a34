/*
 * Drives a native H.264 encoder from the x264_android library through an int handle. X264Params
 * serializes the settings as fourteen little-endian ints, which the constructor passes to New to
 * create the handle and to size a reusable output buffer. Encode returns a trimmed copy of that
 * buffer, and the other public methods pass the handle to their native counterparts. release frees
 * the handle once, and finalize frees it only if release was not called.
 */
package SolbeMex;

import com.solrelio.zong.codec.LittleEndianDataInputStream;
import com.solrelio.zong.codec.LittleEndianDataOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class X264Native
{
	static {
		System.loadLibrary("x264_android");
	}

	/**
	 * Set to this instance by the constructor; nothing else in this class reads or writes it.
	 */
	public X264Native _DLastX264Native;
	public X264Native(X264Params params)
	{
		super();

		byte[] bytes = params.getBytes();
		// The handle returned by New is kept in obj and passed to every native call afterwards.
		obj = New(bytes);
		// Four bytes per pixel, so 1280x720 gives 3,686,400 bytes; Encode writes each frame's
		// output here.
		_outBuf = new byte[params.width * params.height * 4];

		_DLastX264Native = this;
	}
	
	@Override
	protected void finalize() throws Throwable
	{
		// Frees the native encoder through its handle when the object is collected, unless
		// release() already freed it.
		if (obj != -1) Release(obj);
		
		super.finalize();
	}

    /**
     * Settings block for the native encoder; the constructor takes four values and fills the rest
     * with defaults.
     */
    public static class X264Params{
        public int width;
        public int height;
        public int fps;
        public int bitrate;
        public int pix;
        public int rf_constant;
        public int rf_constant_max;
        public int zerolatency;
        public int key_frame_min;
        public int key_frame_max;
        public int method;
        public int threads;
        public int level_idc;
        public int profile;

        public X264Params( int width, int height,int fps,int bitrate){
            this.width = width;
            this.height = height;
            this.bitrate = bitrate;
            this.fps = fps;

            pix = 0;
            rf_constant = 25;
            rf_constant_max = 45;
            zerolatency = 0;
            // Both key-frame bounds start equal to fps, so at 30 fps both are 30.
            key_frame_min = fps;
            key_frame_max = fps;
            method = 0;
            threads = 1;
            level_idc = 30;
            profile = 0;
        }
		
        /**
         * Writes 14 ints in little-endian order, 56 bytes in all; this order differs from the
         * field declarations (method comes before the key-frame pair), and setBytes must read in
         * exactly this order.
         */
        public byte[] getBytes(){
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            LittleEndianDataOutputStream dos = new LittleEndianDataOutputStream(out);
            try {
                dos.writeInt(width);
                dos.writeInt(height);
                dos.writeInt(fps);
                dos.writeInt(bitrate);
                dos.writeInt(pix);
                dos.writeInt(method);
                dos.writeInt(key_frame_max);
                dos.writeInt(key_frame_min);
                dos.writeInt(threads);
                dos.writeInt(level_idc);
                dos.writeInt(profile);
                dos.writeInt(zerolatency);
                dos.writeInt(rf_constant);
                dos.writeInt(rf_constant_max);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return out.toByteArray();
        }

        /**
         * If an IOException stops the read partway, the fields read so far are updated and the
         * rest keep their values.
         */
        public void setBytes(byte[] buf){
            ByteArrayInputStream in = new ByteArrayInputStream(buf);
            LittleEndianDataInputStream dis = new LittleEndianDataInputStream(in);
            try {
                this.width = dis.readInt();
                this.height = dis.readInt();
                this.fps = dis.readInt();
                this.bitrate = dis.readInt();
                this.pix = dis.readInt();
                this.method = dis.readInt();
                this.key_frame_max = dis.readInt();
                this.key_frame_min = dis.readInt();
                this.threads = dis.readInt();
                this.level_idc = dis.readInt();
                this.profile = dis.readInt();
                this.zerolatency = dis.readInt();
                this.rf_constant = dis.readInt();
                this.rf_constant_max = dis.readInt();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
		
		public int getSize(){
			// Fourteen 4-byte ints, matching what getBytes writes and setBytes reads; this must
			// change if a field is added.
			return 4*14;
		}
    }
    /**
     * -1 until New returns a handle in the constructor, and again once release() has freed it.
     */
    private int obj = -1;
    private byte[] _outBuf;
    private native static int New(byte[] ps);
	private native boolean Init(int obj);
	private native boolean IsKeyFrame(int obj);
    private native boolean Release(int obj);
    private native int Encode(int obj,byte[] buf,int vlen,byte[] out);
    private native void ForceIDRFrame(int obj);
    private native void SetBitrate(int obj,int bitrate);
    private native void UpgradeBitrateLevel(int obj);
    private native void DeclineBitrateLevel(int obj);
    private native void SetLeastBitrateLevel(int obj);

    public boolean Init(){
        return Init(obj);
    }

	public boolean IsKeyFrame(){
		return IsKeyFrame(obj);
	}

    /**
     * Returns null after release() or when the native length is zero or negative. Otherwise it
     * returns a fresh copy of len bytes, so the next call can overwrite _outBuf.
     */
    public byte[] Encode(byte[] indata){
        if(obj == -1) return null;
        // The whole indata array is passed as input, and the returned length says how much of
        // _outBuf was filled.
        int len = Encode(obj, indata, indata.length, _outBuf);
        byte[] out = null;
        if(len>0){
            out = new byte[len];
            System.arraycopy(_outBuf,0,out,0,len);
        }
        return out;
    }
    public void ForceIDRFrame(){
        ForceIDRFrame(obj);
    }
    public void SetBitrate(int bitrate){
        SetBitrate(obj, bitrate);
    }
    public void UpgradeBitrateLevel(){
        UpgradeBitrateLevel(obj);
    }
    public void DeclineBitrateLevel(){
        DeclineBitrateLevel(obj);
    }
    public void SetLeastBitrateLevel(){
        this.SetLeastBitrateLevel(obj);
    }

    public void release(){
        // The -1 check makes a second release a no-op and keeps finalize from freeing the handle
        // again.
        if(obj != -1){
            this.Release(obj);
            obj = -1;
        }
    }
}
