/*
 * A TextView that loads the Inter-Regular asset as its typeface in both constructors, whether it
 * is created in code or from layout XML.
 */
package com.ralrerex.digiduka.common.widgets_views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView in the Inter regular face (assets/fonts/Inter-Regular.ttf).
 */
public class InterRegularTextView extends AppCompatTextView {
    public InterRegularTextView(Context context) {
        super(context);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Inter-Regular.ttf"));
    }

    /**
     * The layout inflater calls this constructor, so views declared in XML get the font too.
     */
    public InterRegularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Inter-Regular.ttf"));
    }
}
