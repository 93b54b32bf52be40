// Stand-in for Smile Identity libsmileid's SmartCardView, which no reachable registry serves.
// Camera and card detection are a device: the view shows the current prompt, and once
// startCapture has armed it, a tap (performClick) "captures" a plain solid-colour card image and
// hands it to the callback as accepted.
package com.smileidentity.libsmileid.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.smileidentity.libsmileid.core.captureCallback.IDCardState;

public class SmartCardView extends TextView {

    public interface SmartCardViewCallBack {
        void onSmartCardViewError(Exception e);

        void onSmartCardViewComplete(Bitmap bitmap, boolean b);

        void onIDCardStateChange(IDCardState idCardState);

        void onSmartCardViewClosed();
    }

    private String fitIdMessage = "", faceDetectedMessage = "", blurryMessage = "",
            loadingMessage = "", detectingFaceMessage = "";
    private SmartCardViewCallBack listener;
    private String tag;

    public SmartCardView(Context context) {
        this(context, null);
    }

    public SmartCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.DKGRAY);
        setTextColor(Color.WHITE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                capture();
            }
        });
    }

    public void setFitIdMessage(String message) { fitIdMessage = message; }

    public void setFaceDetectedMessage(String message) { faceDetectedMessage = message; }

    public void setBlurryMessage(String message) { blurryMessage = message; }

    public void setLoadingMessage(String message) { loadingMessage = message; }

    public void setDetectingFaceMessage(String message) { detectingFaceMessage = message; }

    public void setListener(SmartCardViewCallBack listener) { this.listener = listener; }

    public void startCapture(String tag) {
        this.tag = tag;
        setText(fitIdMessage);
    }

    private void capture() {
        if (tag == null || listener == null) return;
        tag = null;
        setText(loadingMessage);
        listener.onIDCardStateChange(IDCardState.ID_CARD_DETECTED);
        // The card image is a fixed 640 by 400 bitmap filled with one colour in this stub, whereas
        // the Smile Identity view hands over an image taken from the camera.
        Bitmap card = Bitmap.createBitmap(640, 400, Bitmap.Config.ARGB_8888);
        card.eraseColor(Color.rgb(70, 130, 180));
        setText(faceDetectedMessage);
        listener.onSmartCardViewComplete(card, true);
    }
}
