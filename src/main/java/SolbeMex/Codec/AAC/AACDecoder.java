/*
 * Wraps a native AAC decoder from the axaac library: init creates it for a transport type, decode
 * passes buffers to it, and unInit frees it.
 */
package SolbeMex.Codec.AAC;

import com.solrelio.zong.codec.audio.TransportType;

public class AACDecoder
{
	static{
		System.loadLibrary("axaac");
	}

	/**
	 * Native handle, where 0 means none, so decode returns 0 until init succeeds and again after
	 * unInit.
	 */
	private long decoder;
	
	public AACDecoder()
	{
	}

	public boolean init(TransportType transportType){
		decoder = initDecoder(transportType.getId());
		return decoder != 0;
	}
	
	// Locked with unInit, so the handle is never freed during a decode.
	public synchronized int decode(byte[] inputArray, int insize, byte[] outArray){
		if(decoder != 0){
			return decode(decoder, inputArray, insize, outArray);
		}
		return 0;
	}
	
	public void unInit(){
		
		synchronized (this) {
			if(decoder != 0){
				uninitDecoder(decoder);
				decoder = 0;
			}
		}
	}
	
    private native long initDecoder(int transport_type);
    private native void uninitDecoder(long handle);
    private native int decode(long handle, byte[] inputArray, int insize, byte[] outArray);
}
