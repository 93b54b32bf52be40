// Stand-in for Smile Identity libsmileid's SmartSelfieManager, which no reachable registry serves.
// Camera and face detection are a device: captureSelfie posts to the main looper the states a
// capture goes through (DO_SMILE, CAPTURING), then hands the complete listener a plain solid-colour
// frame. pause() or stop() before that cancels it; resume() after a pause captures again.
package com.smileidentity.libsmileid.core;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.smileidentity.libsmileid.core.captureCallback.FaceState;
import com.smileidentity.libsmileid.core.captureCallback.OnFaceStateChangeListener;

public class SmartSelfieManager {

    public interface OnCompleteListener {
        void onComplete(Bitmap fullPreviewFrame);

        void onError(Throwable t);
    }

    private final SelfieCaptureConfig config;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnCompleteListener onCompleteListener;
    private OnFaceStateChangeListener onFaceStateChangeListener;
    private String tag;
    private boolean pending;

    private final Runnable capture = new Runnable() {
        @Override
        public void run() {
            pending = false;
            if (onFaceStateChangeListener != null) {
                onFaceStateChangeListener.onFaceStateChange(FaceState.DO_SMILE);
                onFaceStateChangeListener.onFaceStateChange(FaceState.CAPTURING);
            }
            Bitmap frame = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.rgb(230, 190, 150));
            if (onCompleteListener != null) onCompleteListener.onComplete(frame);
        }
    };

    public SmartSelfieManager(SelfieCaptureConfig config) {
        this.config = config;
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        onCompleteListener = listener;
    }

    public void setOnFaceStateChangeListener(OnFaceStateChangeListener listener) {
        onFaceStateChangeListener = listener;
    }

    public void captureSelfie(String tag) {
        this.tag = tag;
        handler.removeCallbacks(capture);
        pending = true;
        handler.post(capture);
    }

    public void resume() {
        if (pending) captureSelfie(tag);
    }

    public void pause() {
        handler.removeCallbacks(capture);
    }

    public void stop() {
        handler.removeCallbacks(capture);
        pending = false;
    }
}
