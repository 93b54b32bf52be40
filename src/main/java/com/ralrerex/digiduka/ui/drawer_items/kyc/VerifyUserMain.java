/*
 * Shows the user's verification progress and sends them to the identity step or the address step.
 * Progress comes from four preference strings. setStatus reads them in onCreate. onResume then
 * fetches fresh status through UserAPI, writes each identity or address entry back to those
 * preferences and calls setStatus again, so the server answer replaces the cached view each time
 * the screen resumes. setStatus picks one view method for identity and, only once identity is
 * approved, one for address. Those methods set layouts, texts, icons and isAddress, and the next
 * button reads isAddress to choose which step to open.
 */
package com.ralrerex.digiduka.ui.drawer_items.kyc;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrerex.digiduka.AppConstants;
import com.ralrerex.digiduka.R;
import com.ralrerex.digiduka.controller.ApplicationController;
import com.ralrerex.digiduka.model.api.UserAPI;
import com.smileid.smileidui.CaptureType;
import com.smileid.smileidui.SIDCaptureManager;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyUserMain extends AppCompatActivity {

    ImageView closeBtn;
    Button nextBtn;
    TextView titleTv, idDesc, addressDesc;
    LinearLayout verifyProcessLayout, verifyIdAddressLayout, idLayout, addressLayout;
    ImageView idImage, addressImage, mainImage;

    /**
     * Chooses the next button's target: false opens KycIdentitySelectType, true opens
     * KycAddressVerify. Only the begin and rejected methods and the address methods assign it;
     * pendingIdVerify and approvedIdVerify leave the previous value.
     */
    boolean isAddress = false;
    /**
     * Copies of the cached preference values, reassigned on every setStatus call. The preferences
     * are read with "" as the default, so the string checks below never see null from that source.
     */
    String kycStatus = "", kycType = "", kycAddressStatus = "", kycAddressType="";

    /**
     * Request code handed to the selfie capture; onActivityResult receives it back with the
     * capture result.
     */
    final int SMILE_SELFIE_REQUEST_CODE = 110;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_user_main);

        closeBtn = findViewById(R.id.verifyMainClosePage);
        mainImage = findViewById(R.id.mainImage);
        nextBtn = findViewById(R.id.verifyMainButton);
        titleTv = findViewById(R.id.verifyAccMainTitle);
        verifyProcessLayout = findViewById(R.id.verifyProcessLayout);
        verifyIdAddressLayout = findViewById(R.id.verifyIdAddressLayout);

        idDesc = findViewById(R.id.identityVerifyDesc);
        idImage = findViewById(R.id.identityVerifyImage);
        idLayout = findViewById(R.id.identityVerifyLayout);
        addressDesc = findViewById(R.id.addressVerifyDesc);
        addressImage = findViewById(R.id.addressVerifyImage);
        addressLayout = findViewById(R.id.addressVerifyLayout);

        // Fills the screen from cached preferences straight away, before onResume's network
        // refresh returns.
        setStatus();

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click starts the selfie capture and then, in the same handler, opens the
                // next step chosen by isAddress. Both activities are launched on one click.
                new SIDCaptureManager.Builder(VerifyUserMain.this, CaptureType.SELFIE, SMILE_SELFIE_REQUEST_CODE).build().start();


                if (!isAddress) {
                    Intent intent = new Intent(VerifyUserMain.this, KycIdentitySelectType.class);
                    startActivity(intent);

                } else {
                    Intent intent = new Intent(VerifyUserMain.this, KycAddressVerify.class);
                    startActivity(intent);
                }


            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The status checks use contains, not equals, so any status text with "approved", "submitted",
     * "pending" or "rejected" inside it counts. An empty kycType or kycStatus falls through to
     * beginIdVerify.
     */
    private void setStatus(){
        kycStatus = ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_KYC_STATUS, "");
        kycType = ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_KYC_TYPE, "");
        kycAddressStatus = ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_KYC_ADD_STATUS, "");
        kycAddressType = ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_KYC_ADD_TYPE, "");

        if(!kycType.equalsIgnoreCase("") && !kycStatus.equalsIgnoreCase("")){
            // Example: type "identity_verification", status "approved", empty address type.
            // approvedIdVerify runs, then beginAddressVerify sets isAddress to true and labels the
            // button "Begin Address Verification".
            if(kycType.equalsIgnoreCase("identity_verification") && kycStatus.contains("approved")){
                approvedIdVerify();
                // An empty address type means no address check has been recorded, so the address
                // flow starts. The call order matters because approvedIdVerify hides the next
                // button and beginAddressVerify shows it again.
                if(kycAddressType.equalsIgnoreCase("")){
                    beginAddressVerify();
                } else{
                    // If the address type is non-empty but is not "address_verification", neither
                    // branch matches. The screen then keeps only the approved-identity state, with
                    // the next button hidden.
                    if(kycAddressType.equalsIgnoreCase("address_verification") && kycAddressStatus.contains("approved")){
                        approvedAddressVerify();
                    } else if(kycAddressType.equalsIgnoreCase("address_verification") && !kycAddressStatus.contains("approved")){
                        // "submitted" and "pending" share one waiting state, which hides the next
                        // button. Any status other than those and "rejected" restarts the address
                        // flow.
                        if(kycAddressStatus.contains("submitted") || kycAddressStatus.contains("pending")){
                            pendingAddressVerify();
                        }else if(kycAddressStatus.contains("rejected")){
                            rejectedAddressVerify();
                        } else{
                            beginAddressVerify();
                        }
                    }
                }

            } else if(kycType.equalsIgnoreCase("identity_verification") && !kycStatus.contains("approved")){
                // Same three-way split as the address status. A status other than submitted,
                // pending or rejected counts as not started.
                if(kycStatus.contains("submitted") || kycStatus.contains("pending")){
                    pendingIdVerify();
                }else if(kycStatus.contains("rejected")){
                    rejectedIdVerify();
                } else{
                    beginIdVerify();
                }
            } else{
                // A type other than identity_verification is treated as no identity check at all.
                beginIdVerify();
            }
        } else{
            beginIdVerify();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The empty default means checkKycStatus is still called, with an empty id, when no user
        // id is stored.
        String userId = ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_USER_ID, "");
        try {
            // The catch below covers the JSONException that checkKycStatus declares while the
            // request is built. Both listeners run later.
            UserAPI.checkKycStatus(userId, new Response.Listener<UserAPI.KycStatusResponse>() {
                @Override
                public void onResponse(UserAPI.KycStatusResponse response) {
                    try {
                        if (response.data != null) {
                            // Each entry overwrites the matching pair of preferences, so when the
                            // list holds two entries of one type, the later one wins. Entries of
                            // any other type are ignored.
                            for (int i = 0; i < response.data.size(); i++) {
                                String type = response.data.get(i).getType();
                                String status = response.data.get(i).getStatus();
                                // A null type throws here. The outer catch stops the loop and
                                // skips setStatus, and entries stored before the failure stay
                                // saved.
                                if(type.toUpperCase().equalsIgnoreCase("identity_verification")){
                                    ApplicationController.getInstance().setPreferencesFor(AppConstants.PREFERENCE_KYC_TYPE, type);
                                    ApplicationController.getInstance().setPreferencesFor(AppConstants.PREFERENCE_KYC_STATUS, status);
                                } else if(type.toUpperCase().equalsIgnoreCase("address_verification")){
                                    ApplicationController.getInstance().setPreferencesFor(AppConstants.PREFERENCE_KYC_ADD_TYPE, type);
                                    ApplicationController.getInstance().setPreferencesFor(AppConstants.PREFERENCE_KYC_ADD_STATUS, status);
                                }
                            }
                            // Redraws from the preferences just written. A null data list skips
                            // both the writes and the redraw, so the screen keeps the cached
                            // state.
                            setStatus();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Runs on every error, before the cause is checked.
                    AppConstants.hideDialog();
                    try {
                        // A connection failure logs the app's standard internet message. Other
                        // errors are logged only when the server sent a body.
                        if (error instanceof NoConnectionError) {
                            Log.e("KYC ERROR", AppConstants.INTERNET_ERROR_MSG);

                        } else if (error.networkResponse != null) {
                            String responseBody = new String(error.networkResponse.data);
                            // Expects a body shaped like {"error":{"message":...}}. A missing
                            // field or non-JSON text throws and lands in the catch, so nothing is
                            // logged.
                            JSONObject errObj = new JSONObject(responseBody).getJSONObject("error");
                            Log.e("KYC ERROR", errObj.getString("message"));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the intro layout instead of the status rows and points the button back to the identity
     * step.
     */
    private void beginIdVerify(){
        titleTv.setText("Verify your identity with your International Passport, National ID or Alien Card.");
        nextBtn.setText("Begin Identity Verification");
        nextBtn.setVisibility(View.VISIBLE);
        verifyProcessLayout.setVisibility(View.VISIBLE);
        verifyIdAddressLayout.setVisibility(View.GONE);
        mainImage.setImageResource(R.drawable.ic_baseline_verified_blue);
        idImage.setImageResource(R.drawable.ic_round_grey_verify);
        isAddress = false;
        idDesc.setText("Identity verification is incomplete");

    }

    private void pendingIdVerify(){
        titleTv.setText("Verify your identity with your International Passport, National ID or Alien Card.");
        // Hides the address row, because address status only matters once identity is approved.
        // Hiding the next button leaves close as the only action.
        verifyProcessLayout.setVisibility(View.GONE);
        addressLayout.setVisibility(View.GONE);
        nextBtn.setVisibility(View.GONE);
        verifyIdAddressLayout.setVisibility(View.VISIBLE);
        mainImage.setImageResource(R.drawable.ic_baseline_verified_blue);
        idDesc.setText("Your identity verification is pending approval");
        idImage.setImageResource(R.drawable.ic_baseline_check_circle_pending);
    }

    /**
     * Leaves titleTv unchanged, so it keeps whatever text the screen showed before. The button
     * becomes "Try Again" and reopens the identity step.
     */
    private void rejectedIdVerify(){
        verifyProcessLayout.setVisibility(View.GONE);
        addressLayout.setVisibility(View.GONE);
        verifyIdAddressLayout.setVisibility(View.VISIBLE);
        nextBtn.setVisibility(View.VISIBLE);
        idDesc.setText("Oops, your identity verification failed");
        nextBtn.setText("Try Again");
        mainImage.setImageResource(R.drawable.ic_baseline_errorred);
        idImage.setImageResource(R.drawable.ic_baseline_cancel_24);
        isAddress = false;
    }

    /**
     * Makes the address row visible so the following address call can fill it. It hides the next
     * button; beginAddressVerify and rejectedAddressVerify show it again.
     */
    private void approvedIdVerify(){
        verifyProcessLayout.setVisibility(View.GONE);
        nextBtn.setVisibility(View.GONE);
        verifyIdAddressLayout.setVisibility(View.VISIBLE);
        addressLayout.setVisibility(View.VISIBLE);
        mainImage.setImageResource(R.drawable.ic_baseline_verified_blue);
        titleTv.setText("Verify your identity with your International Passport, National ID or Alien Card.");
        idDesc.setText("Identity verification approved");
        idImage.setImageResource(R.drawable.ic_round_green_verify);
    }

    /**
     * Leaves mainImage unchanged, so it shows whatever approvedIdVerify set.
     */
    private void beginAddressVerify() {
        // Does not touch verifyIdAddressLayout; it depends on approvedIdVerify having made that
        // layout visible first.
        verifyProcessLayout.setVisibility(View.GONE);
        titleTv.setText("Please submit a document for proof of address. This can be a bank statement or utility bill with your address on it.");
        nextBtn.setText("Begin Address Verification");
        nextBtn.setVisibility(View.VISIBLE);
        addressDesc.setText("Address verification is incomplete");
        addressImage.setImageResource(R.drawable.ic_round_grey_verify);
        addressLayout.setVisibility(View.VISIBLE);
        isAddress = true;
    }

    private void pendingAddressVerify() {
        // Keeps isAddress true even though the hidden button cannot be clicked. A later
        // beginAddressVerify or rejectedAddressVerify then needs no extra setup.
        verifyProcessLayout.setVisibility(View.GONE);
        titleTv.setText("Please submit a document for proof of address. This can be a bank statement or utility bill with your address on it.");
        nextBtn.setVisibility(View.GONE);
        addressDesc.setText("Your address verification is pending approval");
        addressImage.setImageResource(R.drawable.ic_baseline_check_circle_pending);
        addressLayout.setVisibility(View.VISIBLE);
        isAddress = true;
    }

    /**
     * The red error image overrides the blue one that approvedIdVerify set just before. "Try
     * Again" reopens KycAddressVerify because isAddress is true.
     */
    private void rejectedAddressVerify() {
        titleTv.setText("Please submit a document for proof of address. This can be a bank statement or utility bill with your address on it.");
        verifyProcessLayout.setVisibility(View.GONE);
        addressLayout.setVisibility(View.VISIBLE);
        addressDesc.setText("Oops, your address verification failed");
        nextBtn.setText("Try Again");
        nextBtn.setVisibility(View.VISIBLE);
        mainImage.setImageResource(R.drawable.ic_baseline_errorred);
        addressImage.setImageResource(R.drawable.ic_baseline_cancel_24);
        isAddress = true;
    }

    /**
     * The only state that replaces the title with the fully-verified message. The next button is
     * hidden, so there is no further step to open.
     */
    private void approvedAddressVerify() {
        verifyProcessLayout.setVisibility(View.GONE);
        titleTv.setText("Your account has been verified");
        addressDesc.setText("Address verification approved");
        addressImage.setImageResource(R.drawable.ic_round_green_verify);
        nextBtn.setVisibility(View.GONE);
        verifyIdAddressLayout.setVisibility(View.VISIBLE);
        addressLayout.setVisibility(View.VISIBLE);
        mainImage.setImageResource(R.drawable.ic_baseline_verified_blue);

    }

}
