package com.duanqu.qupai.live;

import android.content.Context;
import android.os.Bundle;
import android.view.SurfaceView;

/**
 * Plain stand-in for the Qupai live SDK's recorder (com.duanqu.qupai.live, which no registry
 * serves). Camera and streaming are not rebuilt: it keeps which camera the preview would use and
 * which live it would stream, and nothing is captured or sent.
 */
public class LiveRecorderManager {

    /**
     * The SDK's status callback. The app overrides none of its methods, so none are declared here.
     */
    public interface OnStatusCallback {
    }

    private static LiveRecorderManager instance;

    private boolean frontCamera;
    private Bundle live;

    public static synchronized LiveRecorderManager getInstance() {
        if (instance == null) {
            instance = new LiveRecorderManager();
        }
        return instance;
    }

    /**
     * Stands in for the SDK's licence server, which can't be had here: it always refuses (null).
     */
    public static String authorize(String appKey, String appSecret, String userId) {
        return null;
    }

    public void startPreview(SurfaceView surface, boolean frontCamera) {
        this.frontCamera = frontCamera;
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    /**
     * Starts streaming the live the params describe (they are kept as given).
     */
    public void startLive(Context context, Bundle params) {
        live = params;
    }
}
