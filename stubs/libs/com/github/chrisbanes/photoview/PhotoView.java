// Stand-in for PhotoView (com.github.chrisbanes.photoview.PhotoView), which no reachable registry
// serves: a plain ImageView without pinch zoom; the app only sets its bitmap.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
