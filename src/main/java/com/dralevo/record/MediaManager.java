/*
 * Plays one clip at a time through a single static MediaPlayer shared by all callers. playSound
 * resets and reuses that player, which stops whatever was playing. release frees the player, so
 * the next playSound creates a fresh one.
 */
package com.dralevo.record;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * 播放语音：同一时间只放一段，新的一段先停掉旧的
 */
public class MediaManager {
    private static MediaPlayer mMediaPlayer;

    /**
     * path 为本地文件路径或网址；放完回调 listener。打不开时抛出异常，由调用方恢复界面
     */
    public static void playSound(String path, MediaPlayer.OnCompletionListener listener) throws IOException {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        } else {
            mMediaPlayer.reset();
        }
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnCompletionListener(listener);
        mMediaPlayer.setDataSource(path);
        // prepare is synchronous, so a network path holds the calling thread until the source is
        // ready.
        mMediaPlayer.prepare();
        mMediaPlayer.start();
    }

    public static void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
