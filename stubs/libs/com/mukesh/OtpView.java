// Stand-in for the OtpView widget (com.mukesh.OtpView), which no reachable registry serves: a plain
// EditText that calls its OnOtpCompletionListener once the typed code reaches the item count. The
// item count is the layout's android:maxLength when it sets one, else 6 (no styleable of its own).
package com.mukesh;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class OtpView extends AppCompatEditText {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private int itemCount = 6;
    private int cursorWidth = 1;
    private OnOtpCompletionListener otpCompletionListener;

    public OtpView(Context context) {
        this(context, null);
    }

    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) itemCount = attrs.getAttributeIntValue(ANDROID_NS, "maxLength", itemCount);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(itemCount)});
    }

    public void setOtpCompletionListener(OnOtpCompletionListener listener) {
        otpCompletionListener = listener;
    }

    public void setCursorWidth(int width) {
        cursorWidth = width;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (otpCompletionListener != null && text.length() == itemCount)
            otpCompletionListener.onOtpCompleted(text.toString());
    }
}
