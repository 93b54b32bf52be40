/*
 * Shows the logged-in user's referral status and, when they qualify, their referral code with copy
 * and share actions. onCreate starts getReferral for the stored user id, then immediately draws
 * the referral kept by ReferralAPI. When the request answers, the new data is stored and the
 * screen is redrawn. referralQualify and referralDoNotQualify share the referral field and switch
 * the title, the message, the code's colour and the visibility of the copy and share controls.
 * shareMessage is built only in referralQualify and is read by the share button.
 */
package com.ralrerex.digiduka.ui.drawer_items;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrerex.digiduka.AppConstants;
import com.ralrerex.digiduka.R;
import com.ralrerex.digiduka.controller.ApplicationController;
import com.ralrerex.digiduka.model.api.ReferralAPI;
import com.ralrerex.digiduka.model.object_class.UserReferral;

public class ShareAndEarnActivity extends AppCompatActivity {
    ImageView backBtn, helpIcon;
    TextView titleTV, messageTV,  promoCodeTV;
    LinearLayout copyCode;
    Button shareBtn;
    UserReferral referral;
    /**
     * Empty until referralQualify has run; referralDoNotQualify leaves it as it was.
     */
    String shareMessage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_earn_and_share);

        try {
            backBtn = findViewById(R.id.shareEarnActBackBtn);
            helpIcon = findViewById(R.id.shareEarnFragHelpIcon);
            titleTV = findViewById(R.id.shareEarnActTitle);
            messageTV = findViewById(R.id.shareEarnActDesc);
            promoCodeTV = findViewById(R.id.shareEarnActCode);
            shareBtn = findViewById(R.id.shareEarnActShareBtn);
            copyCode = findViewById(R.id.shareEarnLayoutCopy);

            // Pull referral for logged in user.
            getReferral(ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_USER_ID));
            // get user saved referral data.
            referral = ReferralAPI.get();
            // Draws the stored referral (an empty one before the first answer) until the server's
            // answer in getReferral redraws the screen.
            if(referral != null) {
                if(referral.isShow()) {
                    referralQualify();
                } else{
                    referralDoNotQualify();
                }
            }
        } catch (Exception e){
            // Any exception while finding views or drawing is logged and setup continues with the
            // listeners below.
            Log.e("EARN SHARE ERROR", e.getMessage());
        }

        copyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies whatever code promoCodeTV is currently showing.
                copyToClipboard(ShareAndEarnActivity.this, promoCodeTV.getText().toString());
            }
        });

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Share the referral message through any app that accepts plain text.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                sendIntent.setType("text/plain");

                // The chooser has no title, and the message is sent as plain text.
                startActivity(Intent.createChooser(sendIntent, null));
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // The help page is opened as a browsable VIEW intent on the REFERRAL_HELP address.
                intent.setData(Uri.parse(AppConstants.REFERRAL_HELP));
                startActivity(intent);
            }
        });

    }

    /**
     * Does nothing while referral is null; otherwise it shows the qualifying message, the code and
     * the controls.
     */
    private void referralQualify(){
        if (referral != null) {
            titleTV.setText("You Qualify!");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The message is decoded twice. The first pass turns escaped markup into tags and
                // the second renders them: "&lt;b&gt;Hi&lt;/b&gt;" becomes "<b>Hi</b>", then bold
                // "Hi".
                messageTV.setText(Html.fromHtml(Html.fromHtml(referral.getReferrer_qualifies_message(), Html.FROM_HTML_MODE_COMPACT).toString(), Html.FROM_HTML_MODE_COMPACT));
            } else {
                messageTV.setText(Html.fromHtml(Html.fromHtml(referral.getReferrer_qualifies_message()).toString()));
            }
            // The message embeds the referrer amount, the referral code and a Play Store link
            // built from this app's package name.
            shareMessage = "Download Digiduka and earn up to KES"+referral.getReferrer_amount()+" free. Use my referral code: "+referral.getReferral_code()+
                    "   https://play.google.com/store/apps/details?id="+getPackageName();

            promoCodeTV.setText(referral.getReferral_code());
            copyCode.setEnabled(true);
            copyCode.setVisibility(View.VISIBLE);
            shareBtn.setVisibility(View.VISIBLE);
            promoCodeTV.setTextColor(getResources().getColor(R.color.colorBlack1));
        }
    }
    /**
     * INVISIBLE hides the copy and share controls but keeps their space, and the code is greyed
     * out rather than cleared.
     */
    private void referralDoNotQualify(){
        if (referral != null) {
            titleTV.setText("Oops you do not Qualify.");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                messageTV.setText(Html.fromHtml(Html.fromHtml(referral.getReferrer_does_not_qualify_message(), Html.FROM_HTML_MODE_COMPACT).toString(), Html.FROM_HTML_MODE_COMPACT));
            } else {
                messageTV.setText(Html.fromHtml(Html.fromHtml(referral.getReferrer_does_not_qualify_message()).toString()));
            }

            copyCode.setEnabled(false);
            copyCode.setVisibility(View.INVISIBLE);
            shareBtn.setVisibility(View.INVISIBLE);
            promoCodeTV.setTextColor(getResources().getColor(R.color.colorGrey1));
        }
    }
    /**
     * Vibrates for 100 ms and then puts the text on the clipboard, choosing the vibration and
     * clipboard APIs by SDK level. It returns true after showing the toast. Any exception,
     * including one from vibrating before the copy, returns false with nothing copied and no
     * toast.
     */
    public boolean copyToClipboard(Context context, String text) {
        try {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                //deprecated in API 26
                vibrator.vibrate(100);
            }
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(text);
            } else {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                android.content.ClipData clip = android.content.ClipData
                        .newPlainText("", text);
                clipboard.setPrimaryClip(clip);
            }

            AppConstants.getToastCenter(ShareAndEarnActivity.this, "Promo code copied");
            return true;
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Shows a progress dialog and requests the referral for user_id. A response with data is
     * stored, becomes the current referral and is redrawn; a response without data leaves the
     * screen as drawn. The dialog is hidden on success, on error and when starting the request
     * throws.
     */
    private void getReferral(String user_id) {
        try {
            // display dialog.
            AppConstants.showDialog(ShareAndEarnActivity.this);

            ReferralAPI.getReferral(user_id, new Response.Listener<ReferralAPI.ReferralResponse>() {
                @Override
                public void onResponse(ReferralAPI.ReferralResponse response) {
                    if(response.data != null) {
                        // store referral details.
                        ReferralAPI.set(response.data);

                        referral = response.data;
                        if(referral.isShow()) referralQualify(); else referralDoNotQualify();
                    }
                    // Close dialog.
                    AppConstants.hideDialog();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Close dialog.
                    AppConstants.hideDialog();
                    try {
                        AppConstants.displayVolleyError(ShareAndEarnActivity.this, error);
                    }catch (Exception e){
                        // Close dialog.
                        AppConstants.hideDialog();

                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e){
            // Close dialog.
            AppConstants.hideDialog();

            e.printStackTrace();
        }
    }
}
