package com.valradex.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valradex.R;
import com.valradex.hichat.util.MLog;

import java.io.File;

/**
 * Records one video with the camera into the file of the extra "path". The first tap on the
 * button starts recording, the second stops it and returns RESULT_OK with the path as the result
 * data (data.getData().toString() is the path). Back or a failure returns RESULT_CANCELED.
 */
public class VideoRecordorActivity extends Activity implements SurfaceHolder.Callback {

    private String path;
    private SurfaceHolder surfaceHolder;
    private MediaRecorder mediaRecorder;
    private TextView recordButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_recordor);
        path = getIntent().getStringExtra("path");

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.video_recordor_surface);
        surfaceView.getHolder().addCallback(this);
        recordButton = (TextView) findViewById(R.id.video_recordor_button);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaRecorder == null) {
                    startRecording();
                } else {
                    stopRecording();
                }
            }
        });
        setResult(RESULT_CANCELED);
    }

    private void startRecording() {
        if (surfaceHolder == null || path == null) {
            return;
        }
        File parent = new File(path).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        mediaRecorder = new MediaRecorder();
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            // Low quality keeps the clip small: the chat refuses videos over 5 MB.
            mediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_LOW));
            mediaRecorder.setOutputFile(path);
            mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
            mediaRecorder.prepare();
            mediaRecorder.start();
            recordButton.setText(R.string.video_recordor_stop);
        } catch (Exception e) {
            MLog.error("VideoRecordorActivity start failed " + e);
            releaseRecorder();
            Toast.makeText(this, R.string.video_recordor_failed, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void stopRecording() {
        try {
            mediaRecorder.stop();
        } catch (Exception e) {
            // stop() throws when nothing was recorded yet; the file is then unusable.
            MLog.error("VideoRecordorActivity stop failed " + e);
            releaseRecorder();
            new File(path).delete();
            finish();
            return;
        }
        releaseRecorder();
        Intent data = new Intent();
        data.setData(Uri.parse(path));
        setResult(RESULT_OK, data);
        finish();
    }

    private void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        surfaceHolder = holder;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen abandons a recording in progress.
        if (mediaRecorder != null) {
            releaseRecorder();
            new File(path).delete();
            finish();
        }
    }
}
