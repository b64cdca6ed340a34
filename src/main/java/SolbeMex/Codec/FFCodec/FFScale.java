/*
 * Converts raw frames between sizes and pixel formats through a native scaler from the ffmpeg and
 * ffjni libraries. The constructor stores the input and output geometry and creates the scaler
 * handle. Each ColorTransform call passes that handle and the stored settings along with the
 * buffers, and release frees the handle.
 */
package SolbeMex.Codec.FFCodec;

public class FFScale {
	static {
		System.loadLibrary("ffmpeg");
		System.loadLibrary("ffjni");
	}
	/**
	 * -1 until CreateSwsScale returns a handle, and again once release() has freed it.
	 */
	private int _handle = -1;
	private int _inWidth, _inHeight, _inPix, _inBits, _outWidth, _outHeight, _outPix, _outBits;
	
	public FFScale(int in_width, int in_height, int in_pix, int in_bits, 
			int out_width, int out_height, int out_pix, int out_bits)
	{
		_inWidth = in_width;
		_inHeight = in_height;
		_inPix = in_pix;
		_inBits = in_bits;
		_outWidth = out_width;
		_outHeight = out_height;
		_outPix = out_pix;
		_outBits = out_bits;
		
		_handle = CreateSwsScale(in_width, in_height, in_pix, in_bits, out_width, out_height, out_pix, out_bits);
	}
	
	public byte[] ColorTransform(byte[] in){
		// The output size is width times height times bits per pixel, divided by 8 after the
		// product, so 640x480 at 12 bits gives 460,800 bytes.
		byte[] out = new byte[_outWidth * _outHeight * _outBits/8];
		SwsScale(_handle, in, _inWidth, _inHeight, _inPix, _inBits, out, _outWidth, _outHeight, _outPix, _outBits);
		return out;
	}
	
	public int ColorTransform(byte[] in, byte[] out){
		return SwsScale(_handle, in, _inWidth, _inHeight, _inPix, _inBits, out, _outWidth, _outHeight, _outPix, _outBits);
	}

	/**
	 * Frees the native scaler. ColorTransform must not be called afterwards.
	 */
	public void release(){
		if(_handle != -1){
			FreeSwsScale(_handle);
			_handle = -1;
		}
	}
		
	//创建SwsScale
	private static native int CreateSwsScale(int inWidth, int inHeight, int inPix, int inBits, int outWidth, int outHeight, int outPix, int outBits);
	private static native int FreeSwsScale(int handle);
	private static native int SwsScale(int handle, byte[] in, int inWidth, int inHeight, int inPix, int inBits, byte[] out, int outWidth, int outHeight, int outPix, int outBits);
}
