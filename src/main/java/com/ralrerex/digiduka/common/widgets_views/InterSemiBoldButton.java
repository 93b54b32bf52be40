/*
 * A Button that loads the Inter-SemiBold asset as its typeface in both constructors, whether it is
 * created in code or from layout XML.
 */
package com.ralrerex.digiduka.common.widgets_views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Button in the Inter semi-bold face (assets/fonts/Inter-SemiBold.ttf).
 */
public class InterSemiBoldButton extends AppCompatButton {
    public InterSemiBoldButton(Context context) {
        super(context);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Inter-SemiBold.ttf"));
    }

    /**
     * The layout inflater calls this constructor, so buttons declared in XML get the font too.
     */
    public InterSemiBoldButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Inter-SemiBold.ttf"));
    }
}
