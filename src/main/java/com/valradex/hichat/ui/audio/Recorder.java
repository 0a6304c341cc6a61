package com.valradex.hichat.ui.audio;

import android.media.MediaPlayer;
import android.media.MediaRecorder;

import com.valradex.hichat.util.MLog;

import java.io.File;
import java.io.IOException;

/**
 * Records one voice clip at a time with MediaRecorder and plays clips with MediaPlayer.
 * state(): 0 idle, 1 recording, 2 playing. Each change of state is reported to the listener,
 * and failures through onError with 1 (the file cannot be written or read) or 2 (the recorder or
 * player failed, e.g. the microphone is taken by a call).
 */
public class Recorder implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private static final int IDLE_STATE = 0;
    private static final int RECORDING_STATE = 1;
    private static final int PLAYING_STATE = 2;

    private static final int SDCARD_ACCESS_ERROR = 1;
    private static final int INTERNAL_ERROR = 2;

    public interface OnStateChangedListener {
        void onStateChanged(int state);

        void onError(int error);
    }

    private OnStateChangedListener mOnStateChangedListener = null;

    private int mState = IDLE_STATE;

    /**
     * Start of the current recording or playback, in milliseconds.
     */
    private long mSampleStart = 0;

    /**
     * Length of the last finished recording, in whole seconds.
     */
    private int mSampleLength = 0;

    private File mSampleFile = null;

    private MediaRecorder mRecorder = null;

    private MediaPlayer mPlayer = null;

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        mOnStateChangedListener = listener;
    }

    public int state() {
        return mState;
    }

    /**
     * Whole seconds since recording or playback started, 0 when idle.
     */
    public int progress() {
        if (mState == RECORDING_STATE || mState == PLAYING_STATE) {
            return (int) ((System.currentTimeMillis() - mSampleStart) / 1000);
        }
        return 0;
    }

    /**
     * Length in whole seconds of the last finished recording; 0 for a clip shorter than a second
     * or a discarded one.
     */
    public int sampleLength() {
        return mSampleLength;
    }

    /**
     * Records AMR-NB audio from the microphone into the file at path, in the given
     * MediaRecorder.OutputFormat. Anything recording or playing is stopped first.
     */
    public void startRecording(int outputFileFormat, String path) {
        stop();

        mSampleFile = new File(path);
        File dir = mSampleFile.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        mSampleLength = 0;

        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(outputFileFormat);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mRecorder.setOutputFile(mSampleFile.getAbsolutePath());

        try {
            mRecorder.prepare();
        } catch (IOException e) {
            MLog.error("Recorder prepare: " + e.toString());
            setError(SDCARD_ACCESS_ERROR);
            mRecorder.release();
            mRecorder = null;
            return;
        }
        try {
            mRecorder.start();
        } catch (RuntimeException e) {
            MLog.error("Recorder start: " + e.toString());
            setError(INTERNAL_ERROR);
            mRecorder.release();
            mRecorder = null;
            return;
        }
        mSampleStart = System.currentTimeMillis();
        setState(RECORDING_STATE);
    }

    /**
     * Ends a recording and keeps the clip, or ends playback.
     */
    public void stop() {
        stopRecording(false);
        stopPlayback();
    }

    /**
     * Ends a recording and throws the clip away.
     */
    public void cancel() {
        stopRecording(true);
    }

    /**
     * Ends a recording cut short by the screen going away (e.g. an incoming call) and throws the
     * unfinished clip away.
     */
    public void stopInCall() {
        stopRecording(true);
    }

    /**
     * Plays the audio file at path. Anything recording or playing is stopped first.
     */
    public void startPlayback(String path) {
        stop();

        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(path);
            mPlayer.setOnCompletionListener(this);
            mPlayer.setOnErrorListener(this);
            mPlayer.prepare();
            mPlayer.start();
        } catch (IOException | RuntimeException e) {
            MLog.error("Recorder playback: " + e.toString());
            setError(e instanceof IOException ? SDCARD_ACCESS_ERROR : INTERNAL_ERROR);
            mPlayer.release();
            mPlayer = null;
            return;
        }
        mSampleStart = System.currentTimeMillis();
        setState(PLAYING_STATE);
    }

    public void stopPlayback() {
        if (mPlayer == null) {
            return;
        }
        try {
            mPlayer.stop();
        } catch (IllegalStateException e) {
            MLog.error("Recorder stopPlayback: " + e.toString());
        }
        mPlayer.release();
        mPlayer = null;
        setState(IDLE_STATE);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stopPlayback();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        stop();
        setError(INTERNAL_ERROR);
        return true;
    }

    private void stopRecording(boolean discard) {
        if (mRecorder == null) {
            return;
        }
        boolean valid = true;
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // stop() right after start() throws, and the file then holds no audio.
            valid = false;
        }
        mRecorder.release();
        mRecorder = null;

        if (discard || !valid) {
            mSampleLength = 0;
            if (mSampleFile != null) {
                mSampleFile.delete();
            }
        } else {
            mSampleLength = (int) ((System.currentTimeMillis() - mSampleStart) / 1000);
        }
        setState(IDLE_STATE);
    }

    private void setState(int state) {
        if (state == mState) {
            return;
        }
        mState = state;
        if (mOnStateChangedListener != null) {
            mOnStateChangedListener.onStateChanged(state);
        }
    }

    private void setError(int error) {
        if (mOnStateChangedListener != null) {
            mOnStateChangedListener.onError(error);
        }
    }
}
