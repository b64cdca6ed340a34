package SolbeMex.Codec.AAC;

import com.solrelio.zong.codec.audio.AudioObjectType;
import com.solrelio.zong.codec.audio.TransportType;

public class AACEncoder
{
	static{
		System.loadLibrary("axaac");
	}
	private long encoder = 0;
	
	public AACEncoder() {
	}
	
	public boolean init(AudioObjectType aot, int sample_rate, int channels, int bitrate, TransportType transport_type){
		encoder = initEncoder(aot.getId(), sample_rate, channels, bitrate, transport_type.getId());
		// A zero handle means init failed. encode returns 0 while the handle stays zero.
		return encoder != 0;
	}
	
	// Locked with uninit, so the handle is never freed during an encode.
	public synchronized int encode(byte[] inputArray, int insize, byte[] outArray)
	{
		if(encoder != 0){
			return encode(encoder, inputArray, insize, outArray);
		}
		return 0;
	}
	
	public void uninit(){
		
		synchronized (this) {
			// Any nonzero handle is freed. Resetting it to 0 makes a repeated uninit a no-op
			// and makes encode return 0.
			if(encoder != 0){
				uninitEncoder(encoder);
				encoder = 0;
			}
		}
	}
	
	public int  getFrameByteCount(){
		return getFrameByteCount(encoder);
	}

	private native long initEncoder(int aot, int sample_rate, int channels, int bitrate, int transport_type);
	private native void uninitEncoder(long handle);
	private native int  encode(long handle, byte[] inputArray, int insize, byte[] outArray);
	private native int  getFrameByteCount(long handle);
}
