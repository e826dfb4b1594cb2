/*
 * Records microphone audio into a new AMR file for each take, named by the start time in
 * milliseconds. A non-null mRecorder marks a take in progress: start sets it, while stop and
 * release clear it. holdToRecord ties start and stop to a press-and-release gesture and reports
 * the file with the seconds held.
 */
package com.dralevo.record;

import android.media.MediaRecorder;
import android.view.MotionEvent;
import android.view.View;

import com.dralevo.squaredance.paiwu.utils.DanceFileUtil;

import java.io.File;

/**
 * 录语音：按下时 start 录进语音目录下的一个新文件（AMR），松开时 stop
 */
public class AudioRecorder {

    public interface OnRecordedListener {
        void onRecorded(String path, int seconds);
    }

    private MediaRecorder mRecorder;
    private File mFile;

    public void start() {
        // Frees any recorder left from an earlier start before the new one is made.
        release();
        mFile = new File(DanceFileUtil.getAudioDir(), System.currentTimeMillis() + ".amr");
        mRecorder = new MediaRecorder();
        try {
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(mFile.getAbsolutePath());
            mRecorder.prepare();
            mRecorder.start();
        } catch (Exception e) {
            release();
        }
    }

    /**
     * 按住录音，松开交给 listener，时长为按住的秒数；取消或没录成时不交
     */
    public View.OnTouchListener holdToRecord(final OnRecordedListener listener) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    start();
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    File file = stop();
                    // Rounded from the press time, not the file length: a 1.4 s hold gives 1, and
                    // a 0.4 s hold gives 0 and is not reported.
                    int seconds = Math.round((event.getEventTime() - event.getDownTime()) / 1000f);
                    if (file != null && seconds > 0 && event.getAction() == MotionEvent.ACTION_UP) {
                        listener.onRecorded(file.getAbsolutePath(), seconds);
                    }
                }
                return true;
            }
        };
    }

    /**
     * 停止录音；返回录好的文件，没录成（没开始或录得太短）时返回 null
     */
    public File stop() {
        if (mRecorder == null) {
            return null;
        }
        File file = mFile;
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            file.delete();
            file = null;
        }
        release();
        return file;
    }

    private void release() {
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
    }
}
