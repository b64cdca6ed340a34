/*
 * Declares the native ffmpeg entry points; the static block loads both libraries when the class is
 * first used, before any native method can run.
 */
package SolbeMex.Codec.FFCodec;

/**
 * Native ffmpeg codec calls. Handles are ints; 0 means no codec.
 */
public class FFJni {
	static {
		// Loaded before ffjni; if either library fails to load, UnsatisfiedLinkError stops this
		// class from initializing.
		System.loadLibrary("ffmpeg");
		System.loadLibrary("ffjni");
	}

	public static native void init();

	/**
	 * @param cfg  AVCodecCfg.getBytes()
	 * @param type FFCodecType id
	 * @return codec handle, 0 on failure
	 */
	public static native int codecInit(byte[] cfg, int type);

	/**
	 * Decodes one Annex-B access unit. On a picture, out holds a DFrame header followed by the
	 * I420 picture, and 1 is returned.
	 */
	public static native int videoDecode1(int handle, byte[] in, byte[] out);
}
