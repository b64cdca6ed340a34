/*
 * Replays an MP4 file as a stream of MediaFrame objects, pushed through the frame callback as a
 * MediaSender. The constructor opens the file with MovieEx. start runs a background thread that
 * builds the video and audio configs and the SPS/PPS bytes once, rewinds the file, and then reads
 * samples in file order until none remain or a stop is requested. ToMediaFrame turns each sample
 * into an audio frame or an H.264 video frame. Failures are passed to the error callback rather
 * than thrown, and release stops the thread, waits for it to end and closes the file.
 */
package com.solrelio.zong.codec;

import com.MovieEx;
import com.googlecode.mp4parser.authoring.tracks.H264TrackImpl;
import com.solrelio.zong.codec.audio.AudioConfig;
import com.solrelio.zong.codec.video.VideoConfig;
import com.solrelio.zong.codec.video.VideoRecorder;

import java.io.ByteArrayInputStream;

public class MP4FileReader implements MediaSender {

    private final OnFrameCallback mOnFrameCallback;
    private final OnCodecErrorCallback mOnErrorCallback;
    private MovieEx mMovieEx;
    /**
     * Volatile because Stop clears it on the caller's thread while the read loop polls it on its
     * own thread.
     */
    private volatile boolean mIsStarted;
    private boolean mIsPaused;
    private boolean mEncodeCfgInited;
    private VideoConfig mVideoConfig;
    private AudioConfig mAudioConfig;
    private byte[] mSpsPps;
    private Thread mReadThread;

    /**
     * If opening fails, mMovieEx stays null, and Start and InitEncodeCfg then report a
     * NullPointerException through the callback instead of reading.
     */
    public MP4FileReader(String file, OnFrameCallback onFrameCallback, OnCodecErrorCallback onErrorCallback) {
        mOnFrameCallback = onFrameCallback;
        mOnErrorCallback = onErrorCallback;
        // The served isoparser reads its box table from its own jar, so it is given no Context.
        try {
            mMovieEx = new MovieEx(file);
        } catch (Exception e) {
            if (mOnErrorCallback != null) {
                mOnErrorCallback.onCodecErrorCallback(e);
            }
        }
    }

    /**
     * Builds the configs once: the flag is set only after the null check, and later calls return
     * at once. It is called from the read thread and from the GetFirst… helpers.
     */
    private void InitEncodeCfg() {
        if (mEncodeCfgInited) return;

        if (mMovieEx == null) {
            if (mOnErrorCallback != null) {
                mOnErrorCallback.onCodecErrorCallback(new NullPointerException("null mMovieEx"));
            }
            return;
        }

        mEncodeCfgInited = true;
        //Video
        mVideoConfig = new VideoConfig();
        // A file without a video (or audio) track keeps that config at its defaults.
        if (mMovieEx.mH264Params != null) {
            mVideoConfig.width = mMovieEx.mH264Params.Width;
            mVideoConfig.height = mMovieEx.mH264Params.Height;
            mVideoConfig.ppsLen = (byte) mMovieEx.mH264Params.PPS.length;
            mVideoConfig.spsLen = (byte) mMovieEx.mH264Params.SPS.length;
        }
        // The frame rate is fixed at 20 whatever the file contains.
        mVideoConfig.fps = 20;

        //Audio
        mAudioConfig = new AudioConfig();
        if (mMovieEx.Adts != null) {
            mAudioConfig.channel = mMovieEx.Adts.MPEG_4_Channel_Configuration;
            mAudioConfig.frequency = mMovieEx.Adts.GetFrequency();
        }

        //Data
        mSpsPps = mMovieEx.mH264Params == null ? null : mMovieEx.mH264Params.GetSPSPPSBytes();
    }

    @Override
    public void start() {
        this.Start();
    }

    @Override
    public boolean isRecording() {
        // True only between a successful start and release while not paused.
        return mIsStarted && !mIsPaused;
    }

    @Override
    public void toggleMic(boolean enable) {
    }

    @Override
    public void release() {
        this.Stop();
    }

    @Override
    public void getThumbnail(VideoRecorder.ThumbnailCallback callback) {

    }

    @Override
    public int getFPS() {
        return 0;
    }

    private void Start() {
        if (mMovieEx == null) {
            if (mOnErrorCallback != null) {
                mOnErrorCallback.onCodecErrorCallback(new NullPointerException("null mMovieEx"));
            }
            return;
        }

        // A second start while a read thread exists is ignored.
        if (mIsStarted) {
            return;
        }

        mIsStarted = true;
        mReadThread = new Thread(new ReadThread(), "ReadThread");
        mReadThread.start();
    }

    /**
     * Clearing mIsStarted ends the read loop at its next check. The interrupt wakes the thread if
     * it is sleeping while paused; the file is closed once the thread has ended.
     */
    private void Stop() {
        if (mIsStarted) {
            mIsStarted = false;
            mReadThread.interrupt();
            try {
                // If the calling thread is interrupted while waiting, the exception is only
                // printed, and the file is closed even though the reader may still be running.
                mReadThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mMovieEx.Close();
        }
    }

    private void Pause() {
        mIsPaused = true;
    }

    private void Continue() {
        mIsPaused = false;
    }

    private void GoTime() {
    }

    /**
     * GetStartAndEndTimeTick returns the start tick at index 0 and the end tick at index 1.
     */
    private long GetStartTime() {
        return mMovieEx.GetStartAndEndTimeTick()[0];
    }

    private long GetStopTime() {
        return mMovieEx.GetStartAndEndTimeTick()[1];
    }

    private MediaFrame ToMediaFrame(MovieEx.Mp4Sample sam) {
        MediaFrame frame = null;
        try {
            if (sam.IsAudio) {
                // An audio sample whose Index is 1 becomes an audio key frame, and every other
                // audio sample becomes an ordinary audio frame.
                if (sam.Index == 1) {
                    frame = MediaFrame.createAudioKeyFrame(mAudioConfig, sam.Timestamp, sam.Data, 0, sam.Data.length);
                } else {
                    frame = MediaFrame.createAudioFrame(mAudioConfig, sam.Timestamp, sam.Data, 0, sam.Data.length);
                }
            } else {
                byte[] samData = sam.Data;
                ByteArrayInputStream bs = new ByteArrayInputStream(sam.Data);
                // The slice header is parsed against a new, empty SeqParameterSet rather than the
                // file's own SPS.
                H264TrackImpl.SliceHeader sh = new H264TrackImpl.SliceHeader(bs, new com.googlecode.mp4parser.h264.model.SeqParameterSet(), null, false);
                boolean isKey = sh.slice_type == H264TrackImpl.SliceHeader.SliceType.I || sh.slice_type == null;
                if (isKey) {
                    // Key frames carry SPS/PPS in front of the slice data
                    byte[] data = new byte[mSpsPps.length + samData.length];
                    // For example, 30 bytes of SPS/PPS and a 1000-byte sample give a 1030-byte
                    // buffer, with the sample starting at offset 30.
                    System.arraycopy(mSpsPps, 0, data, 0, mSpsPps.length);
                    System.arraycopy(samData, 0, data, mSpsPps.length, samData.length);
                    frame = MediaFrame.createVideoKeyFrame(mVideoConfig, sam.Timestamp, data);
                } else {
                    // Non-key data is copied so that the frame owns its own array, separate from
                    // the sample.
                    byte[] data = samData.clone();
                    frame = MediaFrame.createVideoFrame(mVideoConfig, sam.Timestamp, data);
                }
            }
        } catch (Exception e) {
            if (mOnErrorCallback != null) {
                mOnErrorCallback.onCodecErrorCallback(e);
            }
        }
        return frame;
    }

    private MediaFrame GetFirstVideoMediaFrame() {
        InitEncodeCfg();

        MediaFrame frame = null;
        if (mMovieEx.VideoSamples.size() > 0) {
            MovieEx.Mp4Sample sam = mMovieEx.VideoSamples.get(0);
            // Copies the sample descriptor so that the data read below is set on a new object, not
            // on the entry stored in VideoSamples.
            sam = new MovieEx.Mp4Sample(sam.Offset, sam.Count, sam.Timestamp, sam.Index, sam.IsAudio);
            sam.Data = mMovieEx.ReadVideo(sam);
            frame = ToMediaFrame(sam);
        }
        return frame;
    }

    private MediaFrame GetFirstAudioMediaFrame() {
        InitEncodeCfg();

        MediaFrame frame = null;
        if (mMovieEx.AudioSamples.size() > 0) {
            MovieEx.Mp4Sample sam = mMovieEx.AudioSamples.get(0);
            sam = new MovieEx.Mp4Sample(sam.Offset, sam.Count, sam.Timestamp, sam.Index, sam.IsAudio);
            sam.Data = mMovieEx.ReadAudio(sam);
            frame = ToMediaFrame(sam);
        }
        return frame;
    }

    private class ReadThread implements Runnable {
        @Override
        public void run() {
            InitEncodeCfg();
            // Rewinds, so each run of the thread reads from the first sample.
            mMovieEx.ResetRead();
            while (mIsStarted) {
                try {
                    if (mIsPaused) {
                        Thread.sleep(10);
                        continue;
                    }

                    MovieEx.Mp4Sample sam = mMovieEx.ReadNextSample();
                    if (sam != null) {
                        // The frame may be null if conversion failed, and it is passed to the
                        // callback as is.
                        MediaFrame frame = ToMediaFrame(sam);
                        if (mOnFrameCallback != null) {
                            mOnFrameCallback.onFrameCallback(frame);
                        }
                    } else {
                        // A null sample ends the thread, but mIsStarted stays true. A later start
                        // is therefore ignored until release has run.
                        break;
                    }
                } catch (Exception e) {
                    if (mOnErrorCallback != null) {
                        mOnErrorCallback.onCodecErrorCallback(e);
                    }
                }
            }
        }
    }
}
