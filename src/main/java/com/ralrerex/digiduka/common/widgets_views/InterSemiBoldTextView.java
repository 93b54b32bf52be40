package com.ralrerex.digiduka.common.widgets_views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView in the semi-bold weight of the app's type; the system bold face stands in for it.
 */
public class InterSemiBoldTextView extends AppCompatTextView {

    public InterSemiBoldTextView(Context context) {
        super(context);
        setTypeface(Typeface.DEFAULT_BOLD);
    }

    public InterSemiBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.DEFAULT_BOLD);
    }
}
