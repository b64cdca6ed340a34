/*
 * Callbacks from the media engine, covering publish stream state, player state and cache, captured
 * audio and video frames, encoded video frames and periodic status figures. An implementation is
 * passed to nativeCreate when an engine instance is built.
 */
package org.dorradex.core;

public interface JMediaEngineEvent {
    public void OnStreamOK();
    public void OnStreamFailed(int err);
    public void OnStreamClosed();
    /**
     * Gets the reconnect attempt count.
     */
    public void OnStreamReconnecting(int times);
    public void OnStreamPlayerOK();
    public void OnStreamPlayerClose(int err);
    public void OnStreamPlayerCache(int len);
    /**
     * Each frame arrives as a buffer, its valid length and its timestamp, with the frame size and
     * key-frame flag.
     */
    public void OnVideoCaptureCallback(byte[] data,int length,long timestamp,int w,int h,boolean keyframe);
    public void OnAudioCaptureCallback(byte[] data,int length,int samplerate,int channel,int bitsPerSample,long timestamp);
    public void OnVideoEncodeCallback(byte[] data,int length,long timestamp,int w,int h,boolean keyframe);
    public void OnStreamStatus(int vsize,int asize);
    public void OnStreamPlayerStatus(int aa,int vv);
}
