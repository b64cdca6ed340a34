/*
 * A process-wide singleton that owns one looper executor and one shared EGL context for the native
 * media engine. The holder class creates it on first use of Inst(), and the constructor starts the
 * executor at that point. Init posts native context setup to that executor thread along with the
 * EGL context. The static block loads the native libraries when the class is first initialized.
 */
package org.dorradex.core;

import android.content.Context;
import android.os.Build;

import org.webrtc.EglBase;

public class JMediaEngineCore {
	private final LooperExecutor executor;
	private final EglBase eglBase;

	public static final JMediaEngineCore Inst(){
		return SingletonHolder.INSTANCE;
	}
	public static class SingletonHolder {
		private static final JMediaEngineCore INSTANCE = new JMediaEngineCore();
	}
	private JMediaEngineCore() {
		executor = new LooperExecutor();
		eglBase = EglBase.create();
		// The executor is started here, so tasks posted by Init and by engine instances have a
		// running loop.
		executor.requestStart();
	}

	/**
	 * Setup runs on the executor thread, not the caller's, so it is ordered before any task posted
	 * afterwards.
	 */
	public void Init(final Context ctx){
		executor.execute(new Runnable() {
			@Override
			public void run() {
				nativeInitCtx(ctx,eglBase.getEglBaseContext());
			}
		});
	}

	public LooperExecutor Executor(){
		return executor;
	}
	public EglBase Egl(){
		return eglBase;
	}
	public void dispose() {
		executor.requestStop();
	}

	private static native void nativeInitCtx(Context context,EglBase.Context eglContext);

	static {
		switch (Build.VERSION.SDK_INT) {
			default:
				System.loadLibrary("openh264");
				System.loadLibrary("mediacore-jni");
		}
	}
}
