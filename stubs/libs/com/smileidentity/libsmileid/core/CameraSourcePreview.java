// Stand-in for Smile Identity libsmileid's CameraSourcePreview, where the camera preview is shown.
// There is no camera here: it is a plain grey view.
package com.smileidentity.libsmileid.core;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class CameraSourcePreview extends View {

    public CameraSourcePreview(Context context) {
        this(context, null);
    }

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.DKGRAY);
    }
}
