// Stand-in for Smile Identity libsmileid's SelfieCaptureConfig: how SmartSelfieManager captures.
package com.smileidentity.libsmileid.core;

import android.content.Context;

/**
 * Only copies the builder's settings into package-private fields. Nothing here opens a camera, and
 * the CameraSourcePreview it refers to draws only a grey background.
 */
public class SelfieCaptureConfig {

    public static final int FRONT_CAMERA = 1;

    final Context context;
    final int cameraType;
    final CameraSourcePreview preview;
    final boolean manualSelfieCapture;
    final String prominentSmileText;

    SelfieCaptureConfig(Builder b) {
        context = b.context;
        cameraType = b.cameraType;
        preview = b.preview;
        manualSelfieCapture = b.manualSelfieCapture;
        prominentSmileText = b.prominentSmileText;
    }

    public static class Builder {
        final Context context;
        int cameraType = FRONT_CAMERA;
        CameraSourcePreview preview;
        boolean manualSelfieCapture;
        String prominentSmileText = "";

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCameraType(int type) {
            cameraType = type;
            return this;
        }

        public Builder setPreview(CameraSourcePreview preview) {
            this.preview = preview;
            return this;
        }

        public Builder setManualSelfieCapture(boolean manual) {
            manualSelfieCapture = manual;
            return this;
        }

        public Builder setProminentSmileText(String text) {
            prominentSmileText = text;
            return this;
        }

        public SelfieCaptureConfig build() {
            return new SelfieCaptureConfig(this);
        }
    }
}
