/*
 * A Java front end for one native media engine instance that runs on the executor and EGL context
 * shared through JMediaEngineCore. Nearly every call is posted as a Runnable to that single
 * executor, so native calls run one at a time in the order they were made, and most setters return
 * this for chaining. The constructor posts native context setup and then instance creation, so
 * both are done before any later call. Clear stops the camera and destroys the native instance.
 * IsLogiC930e and IsH264HwSupported call native code directly on the caller's thread.
 */
package org.dorradex.core;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.solrelio.zong.global.App;

import org.webrtc.CameraEnumerationAndroid;
import org.webrtc.EglBase;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoCapturerAndroid;

public class JMediaEngineImpl {
    private static final String TAG = "JMediaEngineImpl";
    
    private final LooperExecutor mExecutor;
    private final EglBase mEglBase;
    private Activity mActivity;
    /**
     * Handle returned by nativeCreate; it is assigned on the executor thread, so it stays 0 until
     * the creation task has run.
     */
    private long fNativeAppId;
    private VideoCapturerAndroid mVideoCapturer;
    private JMediaEngineEvent mEventHelper;
    private JMediaEngineEvent eventHelper;
    private Context applicationContext;
    /**
     * 0 means the first enumerated device, 1 means the front camera was chosen, and SwitchCamera
     * cycles it afterwards.
     */
    private int mCameraId = 0;
    private boolean misReceive = true;
    private boolean misSend = true;
    public boolean mIsLogiC930  ;
    
    public JMediaEngineImpl(Activity act,JMediaEngineEvent event) {
        mActivity = act;
        mEventHelper = event;
 
        // Init is queued before nativeCreate on the same executor, so native context setup always
        // precedes instance creation; the application context is used, not the activity.
        JMediaEngineCore.Inst().Init(App.getContext());
        mExecutor = JMediaEngineCore.Inst().Executor();
        mEglBase = JMediaEngineCore.Inst().Egl();
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                fNativeAppId = nativeCreate(mEventHelper);
            }
        });
    }
    /**
     * Detaches and stops the capturer before nativeDestroy; the destroy step runs even when no
     * capturer was ever set, and a reflection failure is printed without stopping the teardown.
     */
    public JMediaEngineImpl Clear(){
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (mVideoCapturer != null) {
                    try {
                        // stopCapture is package-private in the served libjingle
                        java.lang.reflect.Method stopCapture = VideoCapturerAndroid.class.getDeclaredMethod("stopCapture");
                        stopCapture.setAccessible(true);
                        stopCapture.invoke(mVideoCapturer);
                    } catch (ReflectiveOperationException e) {
                        e.printStackTrace();
                    }
                    // Clears the native side's capturer reference before the Java reference is
                    // dropped.
                    nativeSetVideoCapturer(null,0);
                    mVideoCapturer = null;
                }
                nativeDestroy();
            }
        });
        return this;
    }
    public JMediaEngineImpl SetAudioEnable(final boolean enabled){
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                nativeSetAudioEnable(enabled);
            }
        });
        return this;
    }
    public JMediaEngineImpl SetAudioMutedEnable(final boolean enabled){
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                nativeSetAudioMutedEnable(enabled);
            }
        });
        return this;
    }
    public JMediaEngineImpl SetAecEnable(final boolean enabled){
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                nativeSetAecEnable(enabled);
            }
        });
        return this;
    }
    public JMediaEngineImpl SetVideoEnable(final boolean enabled){
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                nativeSetVideoEnable(enabled);
            }
        });
        return this;
    }
    public JMediaEngineImpl SetEncodeMode(final int enc_mode){
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                nativeSetEncodeMode(enc_mode);
            }
        });
        return this;
    }
    public JMediaEngineImpl SetPlayoutVolume(final int volume){
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                nativeSetPlayoutVolume(volume);
            }
        });
        return this;
    }
    /**
     * Unlike the setters, this runs on the caller's thread and is not ordered against queued
     * tasks.
     */
    public boolean IsLogiC930e(){
        return nativeIsLogiC930e();
    }
    public boolean IsH264HwSupported(){
        return nativeIsH264HwSupported();
    }
    /**
     * Opens a camera only on the first call; later calls reuse the existing capturer and just pass
     * it with the new render pointer.
     */
    public void SetVideoCapturer(final long renderPointer, final boolean front){
    System.out.println("mediaengine SetVideoCapturer----------1");
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
            	System.out.println("mediaengine SetVideoCapturer----------2");
                if (mVideoCapturer == null) {
                    mCameraId = 0;
                    String cameraName = CameraEnumerationAndroid.getDeviceName(mCameraId);
                    String frontName = CameraEnumerationAndroid.getNameOfFrontFacingDevice();
                    int count = CameraEnumerationAndroid.getDeviceCount();
                    // The front camera is used only when requested, more than one device exists
                    // and a front device name is found; for example, two devices with front
                    // requested give frontName and id 1, otherwise device 0 and id 0.
                    if(count>1 && frontName!=null && front) {
                        cameraName = frontName;
                        mCameraId = 1;
                    }
                    Log.d(TAG,"Opening camera: " + cameraName);

                    mVideoCapturer = VideoCapturerAndroid.create(cameraName, null);
                    // If the camera cannot be opened, the task returns before
                    // nativeSetVideoCapturer, so native code gets no capturer.
                    if (mVideoCapturer == null) {
                        Log.e("sys","Failed to open camera");
                        return;
                    }
                }
                System.out.println("mediaengine SetVideoCapturer----------3");
                nativeSetVideoCapturer(mVideoCapturer,renderPointer);
            }
        });
    }
    /**
     * Reads the id as last updated by executor tasks, so a switch still waiting in the queue is
     * not yet reflected.
     */
    public boolean isBackCamera() {
        return  mCameraId == 0;
    }
    public void SwitchCamera(){
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (mVideoCapturer != null && CameraEnumerationAndroid.getDeviceCount() > 1) {
                    // With two devices the id goes 0, 1, 0; with three it goes 0, 1, 2, 0, in step
                    // with each switchCamera call.
                    mCameraId = (mCameraId + 1) % CameraEnumerationAndroid.getDeviceCount();
                    mVideoCapturer.switchCamera(null);
                }
            }
        });
    }
    public JMediaEngineImpl StartStream(final int mediatype,final long render) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                nativeStartStream(mediatype,render);
            }
        });
        return this;
    }
    public JMediaEngineImpl StopStream(){
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                nativeStopStream();
            }
        });
        return this;
    }
    public JMediaEngineImpl SetVideoSettings(final int width,final int height,final int framerate,final int bitrate){
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                nativeSetVideoSettings(width,height,framerate,bitrate);
            }
        });
        return this;
    }
    public JMediaEngineImpl SetAudioSettings(final int samplerate,final int channels,final int bitspersample){
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                nativeSetAudioSettings(samplerate,channels,bitspersample);
            }
        });
        return this;
    }
    public void SetVideoMode(final int mode){
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                nativeSetVideoMode(mode);
            }
        });
    }
    /**
     * The audio pointer is registered with media type 0 and then the video pointer with media type
     * 1, in one task.
     */
    public JMediaEngineImpl SetSendDataPointer(final long aPointer,final long vPointer) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
              System.out.println("mediaengine nativeSetSendDataPointer0="+aPointer);
                nativeSetSendDataPointer(aPointer,0);
                System.out.println("mediaengine nativeSetSendDataPointer1="+vPointer);
                nativeSetSendDataPointer(vPointer,1);
            }
        });
        return this;
    }
    /**
     * Runs the caller's task on the engine executor, so it is ordered with the other queued native
     * calls.
     */
    public JMediaEngineImpl SetReceiveDataPointer(Runnable task) {
        mExecutor.execute(task);
        return this;
    }
    /**
     * Each mode carries an explicit integer level: 0, 1 or 2.
     */
    public enum MediaNetAdjustMode {
        MEDIA_NA_Nor(0),
        MEDIA_NA_Fast(1),
        MEDIA_NA_AutoBitrate(2);
        final public int level;
        MediaNetAdjustMode(int i){this.level = i;}
    }
    
    public native long nativeCreate(Object objEvent);
    public native void nativeDestroy();
    public native void nativeSetVideoCapturer(VideoCapturer capturer, long renderPointer);
    public native void nativeStartStream(int mediatype, long renderPointer);
    public native void nativeStopStream();
    public native void nativeSetSendDataPointer(long dataPointer,int mediatype);
    public native void nativeSetVideoMode(int mode);
    public native void nativeSetAudioSettings(int samplerate,int channels,int bitspersample);
    public native void nativeSetVideoSettings(int width,int height,int framerate,int bitrate);
    public native void nativeSetAudioEnable(boolean enable);
    public native void nativeSetAudioMutedEnable(boolean enable);
    public native void nativeSetAecEnable(boolean enable);
    public native void nativeSetVideoEnable(boolean enable);
    public native void nativeSetEncodeMode(int mode);
    public native boolean nativeIsLogiC930e();
    public native boolean nativeIsH264HwSupported();
    public native void nativeSetPlayoutVolume(int level);
    public native int  nativeGetPlayoutVolume();
    public native int  nativeGetRecordVolume();
    public native void nativeSetRecordVolume(int level);
    
    public native  long nativeGetReceiveDataPointer();

}
