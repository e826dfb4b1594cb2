package com.dralevo.record;

import android.media.MediaRecorder;

import com.dralevo.squaredance.paiwu.utils.DanceFileUtil;

import java.io.File;

/**
 * 录语音：按下时 start 录进语音目录下的一个新文件（AMR），松开时 stop
 */
public class AudioRecorder {
    private MediaRecorder mRecorder;
    private File mFile;

    public void start() {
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
