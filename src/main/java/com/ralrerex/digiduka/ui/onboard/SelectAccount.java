/*
 * Collects the account type and sign-up country as the last registration step, then creates the
 * account on the server and moves to OTP entry. The name, birth date, business name, PIN and phone
 * fields arrive as intent extras in onCreate. They are held in fields until the continue button
 * passes them, with the chosen type and country, to userCreateAccount. On success the returned
 * user id replaces the stored one and OtpVerification starts. On failure an error dialog is shown.
 */
package com.ralrerex.digiduka.ui.onboard;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import com.ralrerex.digiduka.model.api.AuthAPI;
import com.ralrerex.digiduka.model.api.UserAPI;
import com.google.gson.Gson;
import com.rilixtech.widget.countrycodepicker.Country;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectAccount extends AppCompatActivity {
    LinearLayout layoutPersonal, layoutBusiness;
    TextView businessTV, personalTV, countryNameTV;
    ImageView backBtn;
    Button continueBtn;
    CountryCodePicker ccp;

    /**
     * Filled from intent extras in onCreate. getStringExtra returns null for an extra that is
     * absent, so these empty defaults don't survive a missing extra.
     */
    private String f_name = "", l_name = "", dob = "", busi_name = "", pin = "";
    private String phone_number = "", phone_code = "", country_code = "";
    /**
     * acc_type stays empty until a layout is tapped, and the continue check relies on that.
     * signup_country holds an ISO code and is overwritten from the picker's default in onCreate.
     */
    private String acc_type = "", signup_country = "KE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_account_type);

        //initialize views
        layoutPersonal = findViewById(R.id.accTypePersonalLayout);
        layoutBusiness = findViewById(R.id.accTypeBusinessLayout);

        businessTV = findViewById(R.id.accTypeBusinessTextView);
        personalTV = findViewById(R.id.accTypePersonalTextView);

        backBtn = findViewById(R.id.accTypeBackBtn);
        continueBtn = findViewById(R.id.accTypeContinueBtn);
        ccp = findViewById(R.id.ccpAccType);
        countryNameTV = findViewById(R.id.accTypeCountryName);
        ccp.registerPhoneNumberTextView(countryNameTV);

        //Received data
        Intent previousIntent = getIntent();
        f_name = previousIntent.getStringExtra(AppConstants.USER_FIRST_NAME);
        l_name = previousIntent.getStringExtra(AppConstants.USER_LAST_NAME);
        dob = previousIntent.getStringExtra(AppConstants.USER_DOB);
        busi_name = previousIntent.getStringExtra(AppConstants.USER_BUSINESS_NAME);
        pin = previousIntent.getStringExtra(AppConstants.USER_PIN);
        phone_number = previousIntent.getStringExtra(AppConstants.USER_PHONE_NUMBER);
        phone_code = previousIntent.getStringExtra(AppConstants.USER_PHONE_CODE);
        country_code = previousIntent.getStringExtra(AppConstants.USER_COUNTRY_CODE);

        String userCountry = AppConstants.getUserCountry(SelectAccount.this);
        // A detected country code is upper-cased before becoming the picker default. When none is
        // found, AppConstants.DEFAULT_COUNTRY is used.
        if (userCountry != null) {
            ccp.setDefaultCountryUsingNameCode(userCountry.toUpperCase());
        } else {
            ccp.setDefaultCountryUsingNameCode(AppConstants.DEFAULT_COUNTRY);
        }
        countryNameTV.setText(ccp.getDefaultCountryName());
        // Taken from the default so that continue works even if the picker is never opened. The
        // listener below replaces it with the ISO code of any country the user picks.
        signup_country = ccp.getDefaultCountryNameCode();
        ccp.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected(Country selectedCountry) {
                countryNameTV.setText(selectedCountry.getName());
                signup_country = selectedCountry.getIso();
            }
        });

        //button click
        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String country = countryNameTV.getText().toString().trim();

                // Checks run in order: a missing account type is reported first, then an empty
                // country name or code. The request is sent only when both pass.
                if (acc_type.equals(AppConstants.EMPTY_STRING)) {
                    AppConstants.getInstance().displayErrorDialog(SelectAccount.this, AppConstants.INVALID_ACC_TYPE);
                } else if (country.equals(AppConstants.EMPTY_STRING) || signup_country.equals(AppConstants.EMPTY_STRING)) {
                    AppConstants.getInstance().displayErrorDialog(SelectAccount.this, AppConstants.INVALID_SELECTED_COUNTRY);
                } else {
                    try {
                        //formatting before sending it to server
                        AppConstants.showDialog(SelectAccount.this);
                        // Combines the number with its dialling code before sending. The extra
                        // country_code is then passed as the service country, separate from the
                        // picker's signup_country.
                        String formattedPhoneNumber = AppConstants.formatPhoneNumber(phone_number, phone_code);

                        //Proceed
                        userCreateAccount(formattedPhoneNumber, acc_type, AppConstants.APP_SOURCE, pin, f_name, l_name, busi_name, country_code, dob, signup_country);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });

        //BACK BUTTON ACTION
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        //LAYOUT BUTTON CLICK
        layoutPersonal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every tap sets the type to 1 and toggles the activated state. Only when the
                // layout becomes activated is the business layout deactivated and the text colours
                // swapped.
                acc_type = "1";
                view.setActivated(!view.isActivated());
                if (view.isActivated()) {
                    layoutBusiness.setActivated(false);
                    personalTV.setTextColor(Color.parseColor("#FFFFFF"));
                    businessTV.setTextColor(Color.parseColor("#8B8B8B"));
                }
            }
        });
        layoutBusiness.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors the personal handler with type 2, deactivating the personal layout when
                // this one turns on.
                acc_type = "2";
                view.setActivated(!view.isActivated());
                if (view.isActivated()) {
                    layoutPersonal.setActivated(false);

                    businessTV.setTextColor(Color.parseColor("#FFFFFF"));
                    personalTV.setTextColor(Color.parseColor("#8B8B8B"));
                }
            }
        });
    }

    //Create Account Method
    private void userCreateAccount(String phone_number, String role, String signup_source, String pin, String first_name, String last_name, String business_name, String service_country, String date_of_birth, String signup_country) throws JSONException {
        try {
            // The arguments follow UserAPI.create's order: acc_type goes in as the role, and the
            // intent's country code goes in as the service country.
            UserAPI.create(phone_number, role, signup_source, pin, first_name, last_name, business_name, service_country, date_of_birth, signup_country, new Response.Listener<AuthAPI.LoginResponse>() {
                @Override
                public void onResponse(AuthAPI.LoginResponse response) {

                    try {
                        // Stores the new user id, replacing any earlier one, because
                        // OtpVerification reads the id from preferences rather than from the
                        // intent.
                        String user_id = new Gson().fromJson(response.data.get("user_id"), String.class);
                        ApplicationController.getInstance().clearSelectedPrefs(AppConstants.PREFERENCE_USER_ID);
                        ApplicationController.getInstance().setPreferencesFor(AppConstants.PREFERENCE_USER_ID, user_id);
                        AppConstants.hideDialog();
                        // This activity is not finished here. Back from OtpVerification calls
                        // finishAffinity, which closes the task instead of returning to this
                        // screen.
                        Intent otpIntent = new Intent(SelectAccount.this, OtpVerification.class);
                        startActivity(otpIntent);

                    } catch (Exception e) {
                        e.printStackTrace();
                        AppConstants.hideDialog();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    AppConstants.hideDialog();
                    try {
                        // A no-connection error shows the internet message. Other errors with a
                        // body are expected as {"error":{"message":...}}, and that message is
                        // shown. Any other failure shows the default message.
                        if (error instanceof NoConnectionError) {
                            AppConstants.getInstance().displayErrorDialog(SelectAccount.this, AppConstants.INTERNET_ERROR_MSG);
                        } else if (error.networkResponse != null) {
                            // For example, a body of {"error":{"message":"some text"}} shows "some
                            // text". A body that is not JSON, or that lacks an "error" object,
                            // throws, and the catch then shows the default message.
                            String responseBody = new String(error.networkResponse.data);
                            JSONObject json = new JSONObject(responseBody);
                            JSONObject err_json = json.getJSONObject("error");
                            AppConstants.hideDialog();
                            AppConstants.getInstance().displayErrorDialog(SelectAccount.this, err_json.getString("message"));
                        } else {
                            AppConstants.getInstance().displayErrorDialog(SelectAccount.this, AppConstants.DEFAULT_ERROR_MSG);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        AppConstants.getInstance().displayErrorDialog(SelectAccount.this, AppConstants.DEFAULT_ERROR_MSG);
                    }
                }
            });

        } catch (JSONException e) {

        }
    }

}
