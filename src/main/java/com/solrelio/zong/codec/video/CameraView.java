/*
 * Shows the camera preview on this surface and hands each preview frame, together with the config
 * that produced it, to a CameraListener. The camera opens only once a config has been set and the
 * surface exists, so setConfig and surfaceCreated both lead into open, which always releases any
 * earlier camera first. surfaceDestroyed clears the ready flag and releases the camera. The next
 * surfaceCreated reopens it with the last config.
 */
package com.solrelio.zong.codec.video;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.qiao.util.LogUtil;

/**
 * 相机预览：按 {@link VideoConfig} 打开摄像头（source 1 为前置，否则后置），
 * 以 NV21 格式逐帧回调预览数据。
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "CameraView";

    private Camera mCamera;
    private VideoConfig mConfig;
    private CameraListener mCameraListener;
    /**
     * True between surfaceCreated and surfaceDestroyed; open does nothing while it is false.
     */
    private boolean mSurfaceReady;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setCameraListener(CameraListener listener) {
        mCameraListener = listener;
    }

    /**
     * 按新配置重新打开摄像头。
     */
    public void setConfig(VideoConfig config) {
        mConfig = config;
        open();
    }

    /**
     * (Re)opens the camera for the current config. Until the preview surface exists it only
     * remembers the request; surfaceCreated opens it then. onCameraOpen comes before any frame.
     */
    public void open() {
        // Closing first lets a config change reopen with a different lens or size, and keeps at
        // most one Camera held.
        close();
        if (mConfig == null || !mSurfaceReady) return;
        try {
            mCamera = Camera.open(findCamera(mConfig.source == 1
                    ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK));
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setPreviewSize(mConfig.width, mConfig.height);
            parameters.setPreviewFormat(ImageFormat.NV21);
            mCamera.setParameters(parameters);
            mCamera.setDisplayOrientation(mConfig.orientation);
            mCamera.setPreviewDisplay(getHolder());
            // The listener hears onCameraOpen before the preview callback is installed, so it can
            // prepare for the frame size before the first onYUVCallback.
            if (mCameraListener != null) {
                mCameraListener.onCameraOpen(mConfig);
            }
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (Exception e) {
            LogUtil.e(TAG, e);
            // Releases a camera that opened but failed in a later step, such as an unsupported
            // preview size, and leaves mCamera null.
            close();
        }
    }

    /**
     * Returns the first camera index with the wanted facing, or 0 when none matches; a device with
     * only a back camera gets camera 0 even for source 1.
     */
    private static int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) return i;
        }
        return 0;
    }

    private void close() {
        if (mCamera != null) {
            // The callback is removed before stopping so no frame is delivered for a released
            // camera.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (mCameraListener != null) {
            mCameraListener.onYUVCallback(data, mConfig);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        open();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
        close();
    }

    public interface CameraListener {
        /**
         * 摄像头打开，随后开始回调预览数据
         */
        void onCameraOpen(VideoConfig config);

        /**
         * @param data NV21，width*height*3/2 字节
         */
        void onYUVCallback(byte[] data, VideoConfig config);
    }
}
