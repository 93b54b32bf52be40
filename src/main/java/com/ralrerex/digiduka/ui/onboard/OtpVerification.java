/*
 * Verifies the one-time code sent after sign-up and, when it is accepted, loads the user's wallets
 * and opens the dashboard. A code reaches userOtpVerify in two ways: the OtpView reports that it
 * is complete, or the continue button is pressed with six characters entered. Both paths read the
 * user id from preferences. A successful verify stores the user, registers the id with Intercom
 * and OneSignal, and replaces the stored role and token. It then calls callOtherMethods, whose
 * wallet response leads to moveToDashboard. A progress dialog is shown before each request.
 */
package com.ralrerex.digiduka.ui.onboard;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrerex.digiduka.AppConstants;
import com.ralrerex.digiduka.MainActivity;
import com.ralrerex.digiduka.R;
import com.ralrerex.digiduka.controller.ApplicationController;
import com.ralrerex.digiduka.model.api.AuthAPI;
import com.ralrerex.digiduka.model.api.UserAPI;
import com.ralrerex.digiduka.model.api.WalletAPI;
import com.ralrerex.digiduka.model.object_class.Wallet;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.mukesh.OnOtpCompletionListener;
import com.mukesh.OtpView;
import com.onesignal.OneSignal;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.identity.Registration;

import org.json.JSONException;

public class OtpVerification extends AppCompatActivity {
    Button continueBtn;
    ImageView backBtn, helpBtn;
    /**
     * Public and static, so it holds the view of the most recently created instance, reassigned on
     * every onCreate.
     */
    public static OtpView otpView;
    TextView resendBtn, resendText;

    /**
     * Counts the requests still pending in callOtherMethods. It starts at 1 because only the
     * wallet request is made there, and that error handler acts once the count reaches zero.
     */
    private int numberOfRequestsToMake = 1;
    private boolean hasRequestFailed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_otp_verification);

        //initialize views
        continueBtn = findViewById(R.id.otpVerificationContinueBtn);
        resendBtn = findViewById(R.id.otpVerificationResendBtn);
        resendText = findViewById(R.id.otpVerificationResendText);
        helpBtn = findViewById(R.id.otpVerificationHelpBtn);
        backBtn = findViewById(R.id.otpVerificationViewBack);
        otpView = findViewById(R.id.otpVerificationCodeView);

        //RESEND COUNTDOWN
        countDownMethod();

        //BACK BUTTON
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Asks Play services to listen for an incoming verification SMS. The returned Task only
        // reports whether the listener started, so both callbacks below just log.
        Task<Void> task = SmsRetriever.getClient(this).startSmsRetriever();

        // Listen for success/failure of the start Task.
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {
                Log.d("SMS_READ_SUCCESS", "Successfully read sms");
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Failed to start retriever
                Log.d("SMS_READ_ERROR", "Error reading sms");
            }
        });

        //ON OTP ENTERED
        otpView.setOtpCompletionListener(new OnOtpCompletionListener() {
            @Override
            public void onOtpCompleted(String otp) {
                // Runs when every box of the OtpView is filled. This path skips the empty and
                // six-character checks made by the continue button.
                if (otp != null) {
                    //PROCEED TO NEXT SCREEN

                    AppConstants.showDialog(OtpVerification.this);
                    // The id is stored under PREFERENCE_USER_ID by SelectAccount after account
                    // creation, or replaced by a resend.
                    String user_id = ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_USER_ID);
                    userOtpVerify(user_id, otp);
                }
            }
        });

        //HELP BUTTON
        helpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    String smsNumber = "254700000000";
                    String textMessage = "Hello,%20I%20need%20support%20with%20Digiduka";
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Builds a WhatsApp click-to-chat link whose message text is already
                    // URL-encoded. setPackage restricts the intent to the WhatsApp app, so if that
                    // app is absent startActivity throws and the catch shows an error dialog
                    // instead.
                    intent.setData(Uri.parse("https://api.whatsapp.com/send?phone=" + smsNumber + "&text=" + textMessage));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setPackage("com.whatsapp");
                    startActivity(intent);
                } catch (Exception e) {
                    Log.e("Whatsapp error", e.getMessage());
                    AppConstants.displayErrorDialog(OtpVerification.this, "Whatsapp not supported");
                }
            }
        });

        //CONTINUE BUTTON
        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String otp = otpView.getText().toString();
                // An empty field and any length other than six show the same INVALID_OTP dialog.
                // Only a six-character code is sent for verification.
                if (otp.equals("")) {
                    AppConstants.getInstance().displayErrorDialog(OtpVerification.this, AppConstants.INVALID_OTP);
                } else if (otp.length() != 6) {
                    AppConstants.getInstance().displayErrorDialog(OtpVerification.this, AppConstants.INVALID_OTP);
                } else {
                    AppConstants.showDialog(OtpVerification.this);
                    String user_id = ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_USER_ID);
                    userOtpVerify(user_id, otp);
                }
            }
        });

        //RESEND BUTTON
        resendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Clears the entered code so the new one is typed fresh, and restarts the
                    // countdown so the resend button hides again for 30 seconds.
                    otpView.setText("");
                    countDownMethod();
                    AppConstants.showDialog(OtpVerification.this);
                    String user_id = ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_USER_ID);
                    resendOtp(user_id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    //MOVE TO DASHBOARD
    private void moveToDashboard() {
        Intent dashboardIntent = new Intent(OtpVerification.this, MainActivity.class);
        startActivity(dashboardIntent);
        // Closes this activity and those beneath it in the task, so pressing back on the dashboard
        // doesn't return to onboarding.
        finishAffinity();
        AppConstants.hideDialog();
    }

    //CALL OTHER METHODS
    private void callOtherMethods() throws JSONException {

        // Fetches the user's wallets. On success each one is passed to WalletAPI.set in the order
        // received, and only after the loop does the flow move to the dashboard.
        WalletAPI.wallet(new Response.Listener<WalletAPI.WalletResponse>() {
            @Override
            public void onResponse(WalletAPI.WalletResponse response) {
                for (Wallet wallet : response.data) {
                    WalletAPI.set(wallet);
                }
                moveToDashboard();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    Log.d("OTP_ERROR", error.getMessage());
                    // With one request counted, the first failure brings the counter from 1 to 0.
                    // That hides the progress dialog and shows both the default message and the
                    // Volley error.
                    numberOfRequestsToMake--;

                    hasRequestFailed = true;

                    if (numberOfRequestsToMake == 0) {
                        AppConstants.hideDialog();
                        AppConstants.getInstance().displayErrorDialog(OtpVerification.this, AppConstants.DEFAULT_ERROR_MSG);

                        Log.d("OTP_ERROR", "The last request failed on wallet");

                        AppConstants.displayVolleyError(OtpVerification.this, error);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    //VERIFY USER OTP
    private void userOtpVerify(String user_id, String otp) {

        try {
            AuthAPI.verify_otp(user_id, otp, new Response.Listener<UserAPI.UserResponse>() {
                @Override
                public void onResponse(UserAPI.UserResponse response) {
                    try {
                        UserAPI.set(response.data);


                        //INTERCOM
                        String idStr = ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_USER_ID, "");

                        Log.d("TEST_INTERCOM", idStr + "TEST_INTERCOM");

                        Registration registration = Registration.create().withUserId(idStr);
                        Intercom.client().registerIdentifiedUser(registration);

                        OneSignal.sendTag("user_id", idStr);
                        //Synchronizing the roles
                        ApplicationController.getInstance().clearSelectedPrefs(AppConstants.PREFERENCE_USER_ROLE);
                        // Together with the clear just above, this replaces the stored role with
                        // the role id from this response. The token below is handled the same way,
                        // and both are stored before callOtherMethods runs.
                        ApplicationController.getInstance().setPreferencesFor(AppConstants.PREFERENCE_USER_ROLE, response.data.getRole().getId());

                        //Synchronizing the token
                        ApplicationController.getInstance().clearSelectedPrefs(AppConstants.PREFERENCE_AUTH_TOKEN);
                        ApplicationController.getInstance().setPreferencesFor(AppConstants.PREFERENCE_AUTH_TOKEN, response.data.getToken());


                        callOtherMethods();

                    } catch (Exception e) {
                        // Any failure in these steps hides the dialog and leaves the user on this
                        // screen. An example is a response whose user has no role, which throws on
                        // getRole().getId().
                        e.printStackTrace();
                        Log.d("OTP_LOG", "Start Setting user Error");
                        AppConstants.hideDialog();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("OTP_LOG", "OTP Error");
                    try {
                        AppConstants.displayVolleyError(OtpVerification.this, error);
                    } catch (Exception e) {
                        AppConstants.hideDialog();
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {

        }

    }

    //RESEND OTP
    private void resendOtp(String user_id) throws JSONException {
        try {
            AuthAPI.resend_otp(user_id, new Response.Listener<AuthAPI.LoginResponse>() {
                @Override
                public void onResponse(AuthAPI.LoginResponse response) {
                    try {
                        // The server returns user_id as a JSON element, which Gson turns into a
                        // String. That value replaces the stored id, so the next verify sends the
                        // id from the latest resend.
                        String user_id = new Gson().fromJson(response.data.get("user_id"), String.class);
                        ApplicationController.getInstance().clearSelectedPrefs(AppConstants.PREFERENCE_USER_ID);
                        ApplicationController.getInstance().setPreferencesFor(AppConstants.PREFERENCE_USER_ID, user_id);
                        AppConstants.hideDialog();

                    } catch (Exception e) {
                        e.printStackTrace();
                        AppConstants.hideDialog();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        AppConstants.displayVolleyError(OtpVerification.this, error);
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppConstants.hideDialog();
                    }
                }
            });
        } catch (JSONException e) {

        }
    }

    @Override
    public void onBackPressed() {
        // Back, including the back icon that calls this method, closes the whole task instead of
        // returning to account selection.
        finishAffinity();
    }


    private void countDownMethod() {
        // Runs for 30,000 ms and ticks every 1,000 ms. Each tick shows the whole seconds left
        // through integer division, so 29,400 ms left displays 29. The ticks keep the resend
        // button hidden until onFinish shows it with the default prompt.
        new CountDownTimer(30000, 1000) {
            public void onTick(long millisUntilFinished) {
                resendText.setText("Seconds remaining: " + millisUntilFinished / 1000);
                resendBtn.setVisibility(View.GONE);
            }

            public void onFinish() {

                resendBtn.setVisibility(View.VISIBLE);
                resendText.setText(R.string.didntReceiveCode);
            }
        }.start();
    }


}
