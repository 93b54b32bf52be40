// Stand-in for Smile Identity smileidui's SIDCaptureManager, which no reachable registry serves.
// It would open the SDK's own capture screen for a result; that screen is a device UI not present
// here, so start() only logs the request and no result is delivered.
package com.smileid.smileidui;

import android.app.Activity;
import android.util.Log;

public class SIDCaptureManager {

    private final Activity activity;
    private final CaptureType captureType;
    private final int requestCode;

    SIDCaptureManager(Builder b) {
        activity = b.activity;
        captureType = b.captureType;
        requestCode = b.requestCode;
    }

    public void start() {
        Log.i("SIDCaptureManager", "capture " + captureType + " for " + activity.getLocalClassName()
                + " (request " + requestCode + ") not available on this device");
    }

    public static class Builder {
        final Activity activity;
        final CaptureType captureType;
        final int requestCode;

        public Builder(Activity activity, CaptureType captureType, int requestCode) {
            this.activity = activity;
            this.captureType = captureType;
            this.requestCode = requestCode;
        }

        public SIDCaptureManager build() {
            return new SIDCaptureManager(this);
        }
    }
}
